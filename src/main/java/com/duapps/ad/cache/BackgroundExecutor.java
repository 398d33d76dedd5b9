package com.duapps.ad.cache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread for the video SDK's set-up work. */
public class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    /**
     * One thread: jobs run one at a time in submission order, so each can rely on earlier ones
     * having finished.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
