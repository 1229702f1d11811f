package com.quaralia.core.util.task;

/**
 * A job in the form a {@link BackgroundTask} keeps for running again: returns its result.
 */
public interface TaskRunnable {

    Object run();
}
