package com.quaralia.core.util.callback;

/**
 * Answer of a {@link com.quaralia.core.util.task.BackgroundTask}, delivered on the main thread.
 */
public interface TaskCallback<T> {

    void onSuccess(T result);

    void onFailed(Throwable throwable);
}
