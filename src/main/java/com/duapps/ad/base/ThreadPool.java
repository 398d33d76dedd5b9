package com.duapps.ad.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background threads for short jobs such as tracking reports.
 */
public class ThreadPool {
    private static final ThreadPool INSTANCE = new ThreadPool();

    /**
     * Cached pool: idle threads are reused and new ones made without limit, so a burst of jobs
     * starts as many threads.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
