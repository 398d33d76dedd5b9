package com.duapps.ad;

import android.content.Context;

/**
 * Stores a video slot's channel policy {"sid", "wt", "priority"}, from which the slot takes its
 * channel order.
 */
public class VideoPolicyStore {
    public static void savePolicy(Context context, int pid, String policyJson) {
        // Written to the video SDK's preferences directly: PrefsStore throws until DuVideoAdSDK.init,
        // which runs after the policies are stored.
        context.getSharedPreferences("du_video_sdk", Context.MODE_PRIVATE).edit()
                .putString("key_vsdk_sid_" + pid, policyJson).apply();
    }
}
