/*
 * Fixed-size pool of daemon threads named ThreadPool-1, ThreadPool-2 and so on. Callers get it
 * only through ThreadPoolBuilder and hand it Callables, receiving Futures that hold each result or
 * thrown exception.
 */
package com.quaralia.core.util.thread;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 固定线程数的线程池(后台守护线程)，由ThreadPoolBuilder按线程数创建
 */
public class ThreadPool {
    private final ExecutorService executor;

    private ThreadPool(int threadCount) {
        final AtomicInteger index = new AtomicInteger();
        executor = Executors.newFixedThreadPool(threadCount, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ThreadPool-" + index.incrementAndGet());
                // Daemon threads do not keep the JVM alive once other threads have ended.
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    public static class ThreadPoolBuilder {
        /**
         * Defaults to one thread per available processor.
         */
        private int threadCount = Runtime.getRuntime().availableProcessors();

        public static ThreadPoolBuilder builder() {
            return new ThreadPoolBuilder();
        }

        public ThreadPoolBuilder setThreadCount(int threadCount) {
            // Counts below one are raised to one, so setThreadCount(0) or setThreadCount(-3)
            // builds a single-thread pool.
            this.threadCount = Math.max(1, threadCount);
            return this;
        }

        public ThreadPool build() {
            return new ThreadPool(threadCount);
        }
    }
}
