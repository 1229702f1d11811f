package com.quaralia.core.util.task;

import android.os.Handler;
import android.os.Looper;

import com.quaralia.core.util.callback.TaskCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a job on a background thread and hands its result (or the exception it threw) to a
 * callback on the main thread. One instance can run several jobs.
 */
public class BackgroundTask {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The job in repeatable form, kept here by callers that run it again later. */
    public TaskRunnable task;

    /** Runs the job in the background; the callback (may be null) gets the answer on the main thread. */
    public <T> void execute(final Callable<T> job, final TaskCallback<T> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final T result = job.call();
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (final Throwable e) {
                    deliver(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailed(e);
                            }
                        }
                    });
                }
            }
        });
    }

    private void deliver(final Runnable answer) {
        MAIN.post(answer);
    }
}
