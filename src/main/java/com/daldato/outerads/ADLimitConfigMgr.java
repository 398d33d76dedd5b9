/*
 * Persists per-ad-type display limits in one private SharedPreferences file,
 * "outer_ads_limit_config". For each ad category it stores a window start time, a show counter, a
 * last-show time and an on/off switch. It also keeps first-active time, last-exit time, an
 * organic-user flag and an order index. Getters fall back to 0 for numbers and true for flags.
 * Every setter commits through SharedPreferencesCompat.apply, and the time setters always stamp
 * System.currentTimeMillis rather than take a value. The two increase methods combine a window
 * start and a counter into a rolling 24-hour show count.
 */
package com.daldato.outerads;

import android.content.Context;
import android.content.SharedPreferences;

import com.duapps.ad.base.SharedPreferencesCompat;

public class ADLimitConfigMgr {

    /**
     * Private so that the class is used only through its static methods.
     */
    private ADLimitConfigMgr() {

    }

    /**
     * Returns the stamp written by setEXBeginTimeOfDay, or 0 if none exists; a 0 start makes any
     * "now minus begin" check exceed a day.
     */
    public static long getEXBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        long time = sp.getLong("ex_begin", 0);
        return time;
    }

    /**
     * The count is stored exactly as setEXShowCounts received it; 0 until first written.
     */
    public static int getEXShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        int count = sp.getInt("ex_show_count", 0);
        return count;
    }

    /**
     * Defaults to true, so the switch reads as on until setEXSwitch(false) is stored.
     */
    public static boolean getEXSwitch(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        return sp.getBoolean("key_ex_switch", true);
    }

    /**
     * Start time for the FS window; 0 when never stamped.
     */
    public static long getFSBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        long time = sp.getLong("fs_begin", 0);
        return time;
    }

    /**
     * Kept under its own key, so the grid variant tracks a window separate from the plain FS one.
     */
    public static long getFSGridBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        return sp.getLong("fs_grid_begin", 0);
    }

    /**
     * Millis of the last grid show, stamped by setFSGridLastShowTime; 0 if none.
     */
    public static long getFSGridLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        long time = sp.getLong("fs_grid_show_time", 0);
        return time;
    }

    /**
     * Grid show count, independent of getFSShowCounts.
     */
    public static int getFSGridShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        int count = sp.getInt("fs_grid_show_count", 0);
        return count;
    }

    /**
     * Last FS show time, written by setFSLastShowTime; 0 means none recorded.
     */
    public static long getFSLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        long time = sp.getLong("fs_show_time", 0);
        return time;
    }

    /**
     * FS show count as last stored; no window reset happens on read.
     */
    public static int getFSShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        int count = sp.getInt("fs_show_count", 0);
        return count;
    }

    /**
     * Defaults to true, like every switch in this store.
     */
    public static boolean getFSSwitch(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        return sp.getBoolean("key_fs_switch", true);
    }

    /**
     * 0 means first activation was never recorded; DuOuterAdNetwork.init relies on this value
     * being <= 0 to stamp it only once.
     */
    public static long getFirstActiveTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        return sp.getLong("first_active_time", 0);
    }

    /**
     * Returned as stored, with no bounds check; 0 when unset.
     */
    public static int getHybridOrderIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        return sp.getInt("hybrid_order_index", 0);
    }

    /**
     * Window start read by increaseInterstitialAdShowCounts to decide whether the count resets.
     */
    public static long getISBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        long time = sp.getLong("is_begin", 0);
        return time;
    }

    /**
     * Interstitial count within the current window, maintained by
     * increaseInterstitialAdShowCounts.
     */
    public static int getISShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        int count = sp.getInt("is_show_count", 0);
        return count;
    }

    /**
     * 0 when setLastExitTime has never run.
     */
    public static long getLastExitTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        return sp.getLong("last_exit_time", 0);
    }

    /**
     * Last show time for the NO category; 0 if unset.
     */
    public static long getNOLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        long time = sp.getLong("no_show_time", 0);
        return time;
    }

    /**
     * Stored index for the NO category, returned unchanged; 0 default.
     */
    public static int getNOShowIndex(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        int index = sp.getInt("no_show_index", 0);
        return index;
    }

    /**
     * Window start read by increasePopAdShowCounts.
     */
    public static long getPopBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        long time = sp.getLong("pop_begin", 0);
        return time;
    }

    /**
     * Pop count within the current window, maintained by increasePopAdShowCounts.
     */
    public static int getPopShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        int count = sp.getInt("pop_show_count", 0);
        return count;
    }

    /**
     * Start time for the SP window; 0 when never stamped.
     */
    public static long getSPBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        long time = sp.getLong("sp_begin", 0);
        return time;
    }

    /**
     * SP grid window start, kept separate from getSPBeginTimeOfDay.
     */
    public static long getSPGridBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        return sp.getLong("sp_grid_begin", 0);
    }

    /**
     * Last SP grid show time; 0 if none.
     */
    public static long getSPGridLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        long time = sp.getLong("sp_grid_show_time", 0);
        return time;
    }

    /**
     * SP grid show count as last stored.
     */
    public static int getSPGridShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        int count = sp.getInt("sp_grid_show_count", 0);
        return count;
    }

    /**
     * SP show count as last stored; 0 default.
     */
    public static int getSPShowCounts(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        int count = sp.getInt("sp_show_count", 0);
        return count;
    }

    /**
     * Defaults to true until setSPSwitch(false) is stored.
     */
    public static boolean getSPSwitch(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        return sp.getBoolean("key_sp_switch", true);
    }

    /**
     * Counts shows in a rolling 24-hour window that starts at the first show after expiry, not at
     * calendar midnight. Example: with the window begun at 10:00, a call the next day at 09:59
     * adds one to the count. A call past 10:00 resets the count to 1 and moves the start to now.
     * On the very first call the stored start is 0, so the window opens and the count becomes 1.
     */
    public static void increaseInterstitialAdShowCounts(Context context) {
        int counts;
        long historyBeginTime = getISBeginTimeOfDay(context);
        long now = System.currentTimeMillis();
        // The comparison is strict, so a call exactly 86,400,000 ms after the start still counts
        // in the old window.
        if (now - historyBeginTime > 86400000L) {
            counts = 1;
            setISBeginTimeOfDay(context);
        } else {
            counts = getISShowCounts(context) + 1;
        }

        // The count is written in a separate edit after the start time, one apply for each.
        setISShowCounts(context, counts);
    }

    /**
     * Same rolling 24-hour rule as the interstitial counter, applied to the pop keys.
     */
    public static void increasePopAdShowCounts(Context context) {
        int counts;
        long historyBeginTime = getPopBeginTimeOfDay(context);
        long now = System.currentTimeMillis();
        if (now - historyBeginTime > 86400000L) {
            counts = 1;
            setPopBeginTimeOfDay(context);
        } else {
            counts = getPopShowCounts(context) + 1;
        }

        setPopShowCounts(context, counts);
    }

    /**
     * Defaults to true, so a user counts as organic until setIsOrganicUser(false) is stored.
     */
    public static boolean isOrganicUser(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        boolean isOrganic = sp.getBoolean("key_is_organic_user", true);
        return isOrganic;
    }

    /**
     * Stamps the current time; callers cannot pass an earlier start.
     */
    public static void setEXBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long time = System.currentTimeMillis();
        editor.putLong("ex_begin", time);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Stores the given count as-is; resetting or incrementing is up to the caller.
     */
    public static void setEXShowCounts(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ex_show_count", count);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Persists the EX on/off flag read by getEXSwitch.
     */
    public static void setEXSwitch(Context context, boolean isOn) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("key_ex_switch", isOn);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Starts the FS window at the current time.
     */
    public static void setFSBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long time = System.currentTimeMillis();
        editor.putLong("fs_begin", time);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Starts the FS grid window at the current time, leaving the plain FS window untouched.
     */
    public static void setFSGridBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        final long time = System.currentTimeMillis();
        editor.putLong("fs_grid_begin", time);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Records now as the last FS grid show.
     */
    public static void setFSGridLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long time = System.currentTimeMillis();
        editor.putLong("fs_grid_show_time", time);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Stores the FS grid count as given.
     */
    public static void setFSGridShowCounts(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("fs_grid_show_count", count);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Records now as the last FS show.
     */
    public static void setFSLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long time = System.currentTimeMillis();
        editor.putLong("fs_show_time", time);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Stores the FS count as given.
     */
    public static void setFSShowCounts(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("fs_show_count", count);
        SharedPreferencesCompat.apply(editor);
    }

    public static void setFSSwitch(Context context, boolean isOn) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("key_fs_switch", isOn);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Overwrites the stored value every time it is called; the only-once guard is in the caller.
     */
    public static void setFirstActiveTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("first_active_time", System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Stores the order index without any range check.
     */
    public static void setHybridOrderIndex(Context context, int index) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("hybrid_order_index", index);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Starts the interstitial window at the current time.
     */
    public static void setISBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long time = System.currentTimeMillis();
        editor.putLong("is_begin", time);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Overwrites the interstitial count; increaseInterstitialAdShowCounts normally supplies it.
     */
    public static void setISShowCounts(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("is_show_count", count);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Overrides the true default that isOrganicUser falls back to.
     */
    public static void setIsOrganicUser(Context context, boolean isOrganic) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("key_is_organic_user", isOrganic);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Stamps the current time as the last exit.
     */
    public static void setLastExitTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("last_exit_time", System.currentTimeMillis());
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Records now as the last NO show.
     */
    public static void setNOLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        final long time = System.currentTimeMillis();
        editor.putLong("no_show_time", time);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Stores the NO index as given.
     */
    public static void setNOShowIndex(Context context, int index) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("no_show_index", index);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Starts the pop window at the current time.
     */
    public static void setPopBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long time = System.currentTimeMillis();
        editor.putLong("pop_begin", time);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Overwrites the pop count; increasePopAdShowCounts normally supplies it.
     */
    public static void setPopShowCounts(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("pop_show_count", count);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Starts the SP window at the current time.
     */
    public static void setSPBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long time = System.currentTimeMillis();
        editor.putLong("sp_begin", time);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Starts the SP grid window at the current time.
     */
    public static void setSPGridBeginTimeOfDay(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        final long time = System.currentTimeMillis();
        editor.putLong("sp_grid_begin", time);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Records now as the last SP grid show.
     */
    public static void setSPGridLastShowTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        long time = System.currentTimeMillis();
        editor.putLong("sp_grid_show_time", time);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Stores the SP grid count as given.
     */
    public static void setSPGridShowCounts(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("sp_grid_show_count", count);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Stores the SP count as given.
     */
    public static void setSPShowCounts(Context context, int count) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("sp_show_count", count);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * Persists the SP on/off flag read by getSPSwitch.
     */
    public static void setSPSwitch(Context context, boolean isOn) {
        SharedPreferences sp = context.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("key_sp_switch", isOn);
        SharedPreferencesCompat.apply(editor);
    }
}
