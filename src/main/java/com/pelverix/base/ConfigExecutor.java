/*
 * Runs configuration tasks on one shared, fixed-size thread pool whose threads are numbered in
 * creation order; callers only hand in Runnables through execute().
 */
package com.pelverix.base;

import download.ThreadPoolConfig;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ConfigExecutor {

    private static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger atomicInteger = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "ConfigManager_POOL_TIMELY#" + atomicInteger.getAndIncrement());
        }
    };

    /**
     * Core and maximum sizes are equal, so the pool never grows past getCorePoolSize()+2 threads
     * (for example 4 gives 6). The 10-second keep-alive applies only to threads above the core, so
     * idle threads stay, and extra tasks wait in the queue.
     */
    private static volatile ThreadPoolExecutor executor = new ThreadPoolExecutor(
            ThreadPoolConfig.getCorePoolSize() + 2,
            ThreadPoolConfig.getCorePoolSize() + 2,
            10, TimeUnit.SECONDS,
            new LinkedBlockingQueue(1073741823), threadFactory);


    public static void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // submit() wraps the task in a Future that is dropped here, so an exception thrown by the
        // task is kept in that Future and never reaches the thread's uncaught-exception handler.
        executor.submit(runnable);
    }
}
