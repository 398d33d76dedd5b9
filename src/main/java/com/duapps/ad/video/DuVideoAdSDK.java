package com.duapps.ad.video;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.cache.AdConfig;

import java.util.Arrays;
import java.util.List;

/**
 * The rewarded-video SDK's entry: init with the video config {"video": [...]} (see AdConfig).
 */
public class DuVideoAdSDK {
    /** Prints the video SDK's debug lines. */
    public static boolean DEBUG = false;
    /** Test mode: AdMob serves test ads to the SDK's test device. */
    public static boolean debugMode = false;

    private static final String VERSION_NAME = "1.0";

    /** The video channels the SDK has. */
    private static final List<String> CHANNELS = Arrays.asList("download", "facebook", "admobv", "unity",
            "vungle", "intowow", "ironsource", "applovinvideo");

    /** The app's click listener of its rewarded videos. */
    public interface Callback {
        void onClick(int sid, String channel);
    }

    private static boolean receiverRegistered;

    public static synchronized void init(Context context, String configJson) {
        AdConfig.init(context.getApplicationContext(), configJson);
        if (!receiverRegistered) {
            context.getApplicationContext().registerReceiver(new NetworkStateReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    public static void setCallback(Callback callback) {
        AdConfig.callback = callback;
    }

    /** Whether the channel name is one of the video SDK's. */
    public static boolean isRainbowPriority(String channel) {
        return CHANNELS.contains(channel);
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static String getAdmobTestDeviceId() {
        return DuAdNetwork.getAdmobTestDeviceId();
    }
}
