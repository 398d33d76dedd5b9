package com.duapps.ad;

import android.content.Context;
import android.content.pm.PackageManager;

import com.duapps.ad.base.DuAdNetwork;

/**
 * Time since the host app was first installed.
 */
public class InstallTimeHelper {
    private static final InstallTimeHelper INSTANCE = new InstallTimeHelper();

    public static InstallTimeHelper getInstance() {
        return INSTANCE;
    }

    public long getTimeSinceInstall() {
        // Reads the SDK's stored context, so DuAdNetwork must hold one before this is called.
        Context context = DuAdNetwork.getContext();
        try {
            long installed = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // Can turn negative if the device clock is set back past the install time.
            return System.currentTimeMillis() - installed;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives 0, which looks the same as an install made right now.
            return 0;
        }
    }
}
