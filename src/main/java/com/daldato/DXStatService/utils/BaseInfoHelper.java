package com.daldato.DXStatService.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.duapps.ad.NetworkHelper;

/**
 * Locale, device and screen facts. The phone ids need READ_PHONE_STATE and read "" without it.
 */
public class BaseInfoHelper {
    public static String getLocale(Context context) {
        // Gives forms like "en_US".
        return context.getResources().getConfiguration().locale.toString();
    }

    public static String getFingerPrint() {
        return Build.FINGERPRINT;
    }

    public static String getIMEI(Context context) {
        try {
            // getDeviceId and getSubscriberId can also return null when unavailable. Only a
            // SecurityException is turned into "".
            return telephony(context).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSN(Context context) {
        try {
            // Build.getSerial exists from API 26 and throws SecurityException without phone-state
            // access.
            return Build.getSerial();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /**
     * These are pixels in the current orientation, so height and width swap when the device
     * rotates.
     */
    public static int getHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int getWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getDpi(Context context) {
        // A density bucket in dots per inch, e.g. 480.
        return metrics(context).densityDpi;
    }

    /** NetworkHelper's code: -1 offline, 1 Wi-Fi, 2, 3 or 5 for 2G, 3G or 4G, 0 otherwise. */
    public static int getNetworkType(Context context) {
        return NetworkHelper.getNetworkType(context);
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }
}
