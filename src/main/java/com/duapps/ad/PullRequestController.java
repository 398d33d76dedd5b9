package com.duapps.ad;

import android.content.Context;
import android.util.SparseArray;

/**
 * The application's per-pid channels (ChannelPullController), made on first use.
 */
public class PullRequestController {
    private static PullRequestController instance;

    private final Context app;
    private final SparseArray<ChannelPullController> controllers = new SparseArray<ChannelPullController>();

    private PullRequestController(Context app) {
        this.app = app;
    }

    public static synchronized PullRequestController getInstance(Context context) {
        // Holds the application context so the singleton keeps no activity alive.
        Context app = context.getApplicationContext();
        // A different application context replaces the instance and drops every controller, so all
        // pids get new channels.
        if (instance == null || instance.app != app) {
            instance = new PullRequestController(app);
        }
        return instance;
    }

    /**
     * One controller per pid for the instance's life; synchronized so two threads cannot make two
     * sets of channels for the same pid.
     */
    public synchronized ChannelPullController getPullController(int pid) {
        ChannelPullController controller = controllers.get(pid);
        if (controller == null) {
            controller = new ChannelPullController(app, pid);
            controllers.put(pid, controller);
        }
        return controller;
    }
}
