package com.duapps.ad;

import android.content.Context;

import com.duapps.ad.cache.PrefsStore;

/**
 * Stores a video slot's channel policy {"sid", "wt", "priority"}, from which the slot takes its
 * channel order.
 */
public class bg {
    public static void a(Context context, int pid, String policyJson) {
        PrefsStore.putString("key_vsdk_sid_" + pid, policyJson);
    }
}
