package com.daldato.DXStatService.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class LcService {
    /**
     * The app's launch channel: the "lc" meta-data of its manifest, or "" without one.
     */
    public static String getLc(Context context) {
        // A missing own package is not expected here; it reads as no channel, the same as a
        // missing "lc" entry.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all. A non-string value,
            // such as a number, is returned as its text.
            Object lc = info.metaData == null ? null : info.metaData.get("lc");
            return lc == null ? "" : String.valueOf(lc);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
