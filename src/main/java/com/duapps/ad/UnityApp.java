/*
 * Application subclass that, only in the app's main process, loads the ad SDK configuration from
 * assets, starts the IPL attribution library and records a launch.
 */
package com.duapps.ad;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.duapps.ad.base.DuAdNetwork;
import com.ipl.iplclient.basic.IPLLib;

import java.util.List;

public class UnityApp extends Application {

    private static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(getCurrentProcessName(context));
    }

    /**
     * Looks up this process's pid in the running process list. It returns null when the list is
     * null or nothing matches, which makes isMainProcess false and skips all setup.
     */
    private static String getCurrentProcessName(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
        if (processInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    if (processInfo.processName != null) {
                        return processInfo.processName;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Other processes of the package run this onCreate too; the check limits setup to the
        // process named after the package.
        if (isMainProcess(this)) {
            DuAdNetwork.initWithJsonInAssets(this);
            // The attribution library reports through IplReporter to the SDK's server.
            IPLLib.c ipl = new IPLLib.c();
            ipl.g = DuAdNetwork.getBaseUrl();
            IPLLib.init(this, new IplReporter(this, ipl), new DeferredAppLinkProvider());
            AppStatus.getInstance(this).recordLaunch();
        }
    }

}
