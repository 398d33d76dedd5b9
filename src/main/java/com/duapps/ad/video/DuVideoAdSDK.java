package com.duapps.ad.video;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.cache.AdConfig;
import com.duapps.ad.cache.VideoChannels;

import java.util.Arrays;

/**
 * The rewarded-video SDK's entry: init with the video config {"video": [...]} (see AdConfig).
 */
public class DuVideoAdSDK {
    /** Prints the video SDK's debug lines. */
    public static boolean DEBUG = false;
    /** Test mode: AdMob serves test ads to the SDK's test device. */
    public static boolean debugMode = false;

    private static final String VERSION_NAME = "1.0";

    /** The app's click listener of its rewarded videos. */
    public interface Callback {
        void onClick(int sid, String channel);
    }

    /**
     * Keeps init from registering more than one network receiver, however many times it runs.
     */
    private static boolean receiverRegistered;

    /**
     * The config is read again on every call, but the receiver is registered only once. It goes on
     * the application context so it outlives the caller's activity.
     */
    public static synchronized void init(Context context, String configJson) {
        AdConfig.init(context.getApplicationContext(), configJson);
        if (!receiverRegistered) {
            context.getApplicationContext().registerReceiver(new NetworkStateReceiver(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    /** Whether the channel name is one of the video SDK's. */
    public static boolean isRainbowPriority(String channel) {
        // A null channel gives false unless supportedChannels itself holds null.
        return Arrays.asList(VideoChannels.supportedChannels).contains(channel);
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    public static String getAdmobTestDeviceId() {
        return DuAdNetwork.getAdmobTestDeviceId();
    }
}
