package com.daldato.library.dxbase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

/**
 * The device's connectivity as the library's tasks see it. The tasks hand in their context
 * through {@link #init(Context)}; until then no network is reported.
 */
public class DXBNetworkState {
    private static Context appContext;

    public static void init(Context context) {
        // The application context, so a passed activity is not held by the static field.
        appContext = context.getApplicationContext();
    }

    private static NetworkInfo activeNetwork() {
        // Before init nothing is known. That reads as offline and no proxy.
        if (appContext == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * A mobile connection behind a system (carrier) proxy is reached through that proxy.
     */
    public static boolean isNeedProxy() {
        NetworkInfo info = activeNetwork();
        // Only TYPE_MOBILE counts. Wi-Fi with a system proxy set still returns false.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
                && !TextUtils.isEmpty(Proxy.getDefaultHost());
    }
}
