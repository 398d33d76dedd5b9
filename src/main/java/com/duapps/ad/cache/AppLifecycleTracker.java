/*
 * Records which activity is currently resumed and forwards each activity lifecycle event to a set
 * of callbacks that other code adds. AdConfig.init registers lifecycleCallbacks with the
 * Application and sets registered. Pause and resume first update the foreground reference, and
 * every event then goes to each non-null callback in the set. The enum's single constant makes the
 * tracker a process-wide singleton, reached through getInstance.
 */
package com.duapps.ad.cache;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public enum AppLifecycleTracker {
    /** Singleton **/
    instance;
    
    /**
     * Also used by AdConfig when it cannot find an Application to register with.
     */
    static final String TAG = AppLifecycleTracker.class.getSimpleName();
    /**
     * Whether the lifecycle callbacks have been registered with the Application.
     */
    public static boolean registered = false;
    /** Activity callbacks that lifecycle events are forwarded to **/
    private final Set<ActivityLifecycleCallbacks> callbacks = new HashSet<ActivityLifecycleCallbacks>();
    /** Currently tracked foreground activity **/
    private WeakReference<Activity> foregroundActivity = null;
    
    /**
     * Obtain the current foreground {@link Activity}, if any.
     * @return the Activity, or null if not any
     */
    public Activity getForegroundActivity() {
        // The reference is weak, so the tracker does not keep an activity alive; this returns null
        // after a pause until the next resume, or once the activity has been garbage collected.
        return foregroundActivity == null ? null : foregroundActivity.get();
    }
    
    public static AppLifecycleTracker getInstance() {
        // The instance is returned either way; an unregistered tracker only logs, and its
        // foreground activity stays null because no events arrive.
        if (!AppLifecycleTracker.registered) {
            Log.e(TAG, "no life cycle callbacks available, malfunction of some mediation SDK may be found");
        }

        return instance;
    }
    
    /**
     * Because this is a HashSet, adding the same callback twice keeps one copy. The set is iterated on every event without locking, so add callbacks on
     * the thread that delivers lifecycle events.
     */
    public final void addLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public final void removeLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }
    
    public final ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Null entries are skipped; a HashSet can hold a single null added through
            // addLifecycleCallbacks.
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (null != callback) {
                    callback.onActivityCreated(activity, savedInstanceState);
                }
            }
        }

        @Override
        public final void onActivityDestroyed(Activity activity) {
            if (null != activity) {
                new StringBuilder().append("onActivityDestroyed ").append(activity.getClass().getSimpleName()).toString();
            }
            
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (null != callback) {
                    callback.onActivityDestroyed(activity);
                }
            }
        }

        @Override
        public final void onActivityPaused(Activity activity) {
            // Cleared on any pause, whichever activity pauses, so between activity A pausing and B
            // resuming getForegroundActivity returns null.
            if (foregroundActivity != null) foregroundActivity.clear();
            foregroundActivity = null;
            if (null != activity) {
                new StringBuilder().append("onActivityPaused clear foreground ").append(activity.getClass().getSimpleName()).toString();
            }
            
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (null != callback) {
                    callback.onActivityPaused(activity);
                }
            }
        }

        @Override
        public final void onActivityResumed(Activity activity) {
            // The old reference is cleared before the resumed activity replaces it as the
            // foreground one.
            if (foregroundActivity != null) {
                foregroundActivity.clear();
                foregroundActivity = null;
            }
            foregroundActivity = new WeakReference<Activity>(activity);
            if (null != activity) {
                new StringBuilder().append("onActivityResumed set foreground ").append(activity.getClass().getSimpleName()).toString();
            }

            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (null != callback) {
                    callback.onActivityResumed(activity);
                }
            }
        }

        @Override
        public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (null != callback) {
                    callback.onActivitySaveInstanceState(activity, outState);
                }
            }
        }

        @Override
        public final void onActivityStarted(Activity activity) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (null != callback) {
                    callback.onActivityStarted(activity);
                }
            }
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            for (ActivityLifecycleCallbacks callback : callbacks) {
                if (null != callback) {
                    callback.onActivityStopped(activity);
                }
            }
        }
    };
}
