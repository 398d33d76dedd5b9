/*
 * Decides whether another native impression may be pulled, using a limit, a count and the last
 * pull time stored in the _toolbox_prefs preferences.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>
 * 功能：检查一天内的展示次数是否超过限制
 */
public class ImplLimitChecker {
    private static final String TAG = ImplLimitChecker.class.getSimpleName();

    public static boolean canPullImpl(Context context) {
        boolean ok = true;
        if (context != null) {
            context = context.getApplicationContext();

            final String pref = "impl_limit";
            final int limit = getPrefInt(context, pref);
            // A limit of 0, which is the default when unset, skips the check, as does a null
            // context.
            if (limit != 0) {

                String plct = "native";
                final String prefKey = new StringBuilder().append(pref).append("_").append(plct).append("_").toString();

                // The keys built here are impl_limit_native_ for the count and
                // impl_limit_native__pull_time for the timestamp.
                final String tsKey = prefKey + "_pull_time";
                final SharedPreferences sp = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
                final long ts = sp.getLong(tsKey, 0);
                if (ts != 0) {
                    final long now = System.currentTimeMillis();
                    final long delta = now - ts;

                    // 超过一天不再限制
                    if (delta <= 86400000L) {
                        // Within 24 hours (86,400,000 ms) the pull is allowed only while count <
                        // limit: with limit 5, counts 0 to 4 pass and 5 fails. An older or missing
                        // timestamp always passes.
                        final int count = getPrefInt(context, prefKey);
                        ok = delta <= 86400000L && count < limit;
                    }
                }
            }
        }

        return ok;
    }

    private static int getPrefInt(final Context ctx, final String key) {
        SharedPreferences sp = ctx.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

}
