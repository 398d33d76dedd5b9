/*
 * Stores remotely delivered ad settings in the private SharedPreferences file "outer_ad_data_pipe"
 * and reads them back for the splash, full-screen, interstitial, exit, popup, hybrid and
 * notification placements. Each parser takes a JSON object or string, checks fields against simple
 * ranges, writes them under fixed keys and applies the edit; the readers use the same keys, with
 * defaults that mostly repeat the parser defaults. Many switches are chosen by comparing the
 * install time, which setAppInstallTime records once, with a per-placement divide time, and then
 * by whether the user counts as organic. Static methods reopen the file by name while the
 * singleton's methods use a cached handle, so both see the same stored values. The hybrid parser
 * also passes video settings to the video ad SDK classes.
 */
package com.daldato.outerads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.daldato.outerads.ad.notification.NotificationData;
import com.daldato.outerads.ad.notification.NotificationDataManager;
import com.duapps.ad.base.SharedPreferencesCompat;
import com.duapps.ad.InterstitialAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.VideoPolicyStore;
import com.duapps.ad.video.DuVideoAdSDK;
import com.duapps.ad.video.DuVideoAdsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// parser must be safe and would not throw exception as data come from remote.
public class ADDataPipeMgr {

    private static final String TAG = ADDataPipeMgr.class.getSimpleName();
    /**
     * Lazily created singleton, set once by getInstance and shared by every caller of the instance
     * methods.
     */
    private static ADDataPipeMgr instance;
    /**
     * Fallback splash divide time, used by getSplashAdUserDivideTime and by parseSplashDataPipe
     * when sp_time_stamp is missing; an install time at or above it selects the new-user splash
     * switches.
     */
    private static long defaultSplashDivideTime = 253370736000000L;
    /**
     * Fallback for the popup key "ts", shared by parsePopupDataPipe and getPopupAdUserDivideTime
     * so a missing field and a never-written key give the same divide time.
     */
    private static long defaultPopupDivideTime = 253370736000000L;

    /**
     * Cached handle to the outer_ad_data_pipe file used by the instance methods; the static
     * methods open the same file by name, so writes from either side are visible to the other.
     */
    private SharedPreferences prefs;

    /**
     * Kept for the getAppInstallTime calls made by the instance switch readers.
     */
    private Context appContext;

    private ADDataPipeMgr(Context context) {
        // Holding the application context rather than the caller's keeps the long-lived singleton
        // from retaining an Activity or Service.
        appContext = context.getApplicationContext();
        prefs = context.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked creation: the unlocked null test avoids locking once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from each building a
     * manager. The context passed on later calls is ignored.
     */
    public static ADDataPipeMgr getInstance(Context context) {
        if (instance == null) {
            synchronized (ADDataPipeMgr.class) {
                if (instance == null) {
                    instance = new ADDataPipeMgr(context);
                }
            }
        }
        return instance;
    }

    public Long getConfTime() {
        // Returns 0 until setConfTime has run; the value comes back boxed as a Long.
        return prefs.getLong("conf_time", 0);
    }

    public void setConfTime(long v) {
        prefs.edit().putLong("conf_time", v).apply();
    }

    public long getLastPullTime() {
        return prefs.getLong("last_pull_time", 0);
    }

    public void setLastPullTime(long v) {
        prefs.edit().putLong("last_pull_time", v).apply();
    }

    public static long getAppInstallTime(Context c) {

        SharedPreferences sharedPreferences = c.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        // Returns -1 when no install time has been recorded. The parsers store only divide times
        // of 0 or more, so -1 falls below them: for example -1 >= 0 is false, which sends the
        // switch readers to their old-user keys.
        return sharedPreferences.getLong("app_install_time", -1);

    }

    /**
     * 设置安装时间,只设置一次
     */
    public static void setAppInstallTime(Context c, long time) {

        SharedPreferences sharedPreferences = c.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        // A value is written only while none is stored, so the first call wins: a first call with
        // 1000 stores 1000, and a later call with 2000 leaves 1000 in place.
        if (getAppInstallTime(c) == -1) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("app_install_time", time);
            editor.apply();
        }

    }


    /**
     * Get last invoke service's version
     **/
    public int getLastVersion() {
        return prefs.getInt("last_version", 0);
    }

    public void setLastVersion(int v) {
        prefs.edit().putInt("last_version", v).apply();
    }

    /**
     * Each of the three parsers reads its own sub-object and returns early when that section is
     * missing, so one absent section does not stop the other two from being stored.
     */
    public void onDataArrive(JSONObject config) {
        LogHelper.d(TAG, "cms json: " + config.toString());

        //解析outer三个广告(全屏、插屏和开屏)的参数，包括新老用户过滤
        parseFullScreenGridData(config);
        parseSplashGridData(config);
        parseInterstitialData(config);

    }

    /**
     * 解析开屏广告参数，新老用户分别一套
     */
    private void parseSplashGridData(JSONObject config) {
        // optJSONObject yields null when grid_sp is absent or not an object; nothing is then
        // written and the earlier splash grid settings stay as they were.
        JSONObject splashJSON = config.optJSONObject("grid_sp");
        if (splashJSON == null) {
            LogHelper.e(TAG, "can not find data from grid_sp");
            return;
        }
        // Switches and protection times go through this one editor; the fields after the apply use
        // their own setters, and each of those applies a separate edit.
        SharedPreferences.Editor editor = prefs.edit();

        // ---新用户的保护期、展示开关、展示上限等参数
        // 新用户保护期开关，默认为关闭
        boolean spg_no_sw = splashJSON.optBoolean("spg_no_sw", false);
        editor.putBoolean("spg_no_sw", spg_no_sw);
        // defaule: 12 hours
        int spg_pro_t = splashJSON.optInt("spg_pro_t", 12);
        // Negative hours are skipped, which leaves the previous protection time, or the reader
        // default of 12, in place.
        if (spg_pro_t >= 0) {
            editor.putInt("spg_pro_t", spg_pro_t);
        }

        // ---老用户的保护期、展示开关、展示上限等参数
        // 老用户保护期开关，默认为关闭
        boolean spg_o_sw = splashJSON.optBoolean("spg_o_sw", false);
        editor.putBoolean("spg_o_sw", spg_o_sw);
        // 老用户的保护期，默认12
        int spg_o_pro_t = splashJSON.optInt("spg_o_pro_t", 12);
        if (spg_o_pro_t >= 0) {
            editor.putInt("spg_o_pro_t", spg_o_pro_t);
        }
        // SplashNormalAD switch
        boolean spg_sw = splashJSON.optBoolean("spg_sw", false);
        // Read by getSplashGridSwitch for non-organic users installed before spg_div_t.
        editor.putBoolean("spg_sw", spg_sw);

        // ---for no organic splash user
        boolean spg_n_sw = splashJSON.optBoolean("spg_n_sw", false);
        // Read by getSplashGridSwitch for non-organic users installed at or after spg_div_t.
        editor.putBoolean("spg_n_sw", spg_n_sw);

        // Apply
        SharedPreferencesCompat.apply(editor);

        //分界线，默认为0，老用户
        long spg_div_t = splashJSON.optLong("spg_div_t", 0);
        // A negative value keeps the previous divide time. With the default 0, any recorded
        // install time (0 or more) satisfies installTime >= divide in getSplashGridSwitch, while
        // an unrecorded -1 does not.
        if (spg_div_t >= 0) {
            setSplashGridUserDivideTime(spg_div_t);
        }
        // 开屏grid广告展示时间
        long spg_show_t = splashJSON.optLong("spg_show_t", 5000);
        // Stored as given even when above 5000; getGridSplashShowTime caps the value when it is
        // read.
        if (spg_show_t >= 0) {
            setGridSplashShowTime(spg_show_t);
        }
        // 开屏grid广告间隔时间
        int spg_inter_t = splashJSON.optInt("spg_inter_t", 6);
        // Zero is accepted for the splash interval, unlike the full-screen grid interval, which
        // must be at least 1.
        if (spg_inter_t >= 0) {
            setGridSplashIntervalTime(spg_inter_t);
        }
        //开屏grid广告Label开关
        boolean spg_adl_sw = splashJSON.optBoolean("spg_adl_sw", true);
        // Written without a check, so a payload that omits the field turns the label back on.
        setSplashGridAdLabelSwitch(spg_adl_sw);

        //开屏Grid广告数据优先级
        int spg_priority = splashJSON.optInt("spg_prior", 0);
        // The grid priority defaults to 0 and the API priority to 99; both skip negatives, and
        // their getters use the same defaults.
        if(spg_priority >= 0) {
            setSplashGridPriority(spg_priority);
        }

        //开屏Api广告数据优先级
        int spa_priority = splashJSON.optInt("spa_prior", 99);
        if(spa_priority >= 0)
            setSplashAdPriority(spa_priority);

        //开屏Grid广告展示次数上限
        int spg_show_limit = splashJSON.optInt("spg_show_limit", 3);
        // Negative limits are skipped; getSplashGridShowLimit falls back to 3 when nothing was
        // ever stored.
        if (spg_show_limit >= 0) {
            setSplashGridShowLimit(spg_show_limit);
        }
    }

    /**
     * 解析全屏广告参数，新老用户分别一套
     */
    private void parseFullScreenGridData(JSONObject config) {
        // Same handling as the splash grid section, for grid_fs and the fsg_ keys: missing
        // switches are reset to false and negative numbers keep the previous value.
        JSONObject fullScreenJSON = config.optJSONObject("grid_fs");
        if (fullScreenJSON == null) {
            LogHelper.e(TAG, "can not find data from grid_fs");
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        // ---新用户的保护期、展示开关、展示上限等参数
        // 新用户保护期开关，默认为关闭
        boolean fsg_no_sw = fullScreenJSON.optBoolean("fsg_no_sw", false);
        editor.putBoolean("fsg_no_sw", fsg_no_sw);
        // defaule: 12 hours
        int fsg_pro_t = fullScreenJSON.optInt("fsg_pro_t", 12);
        if (fsg_pro_t >= 0) {
            editor.putInt("fsg_pro_t", fsg_pro_t);
        }
        // ---老用户的保护期、展示开关、展示上限等参数
        // 老用户保护期开关，默认为关闭
        boolean fsg_o_sw = fullScreenJSON.optBoolean("fsg_o_sw", false);
        editor.putBoolean("fsg_o_sw", fsg_o_sw);
        // 老用户的保护期，默认12
        int fsg_o_pro_t = fullScreenJSON.optInt("fsg_o_pro_t", 12);
        if (fsg_o_pro_t >= 0) {
            editor.putInt("fsg_o_pro_t", fsg_o_pro_t);
        }

        // Read by getFullScreenGridSwitch for non-organic users whose install time is below
        // fsg_div_t.
        boolean fsg_sw = fullScreenJSON.optBoolean("fsg_sw", false);
        editor.putBoolean("fsg_sw", fsg_sw);
        
        // ---for no organic user
        boolean fsg_n_sw = fullScreenJSON.optBoolean("fsg_n_sw", false);
        // Read by getFullScreenGridSwitch for non-organic users whose install time is at or past
        // fsg_div_t.
        editor.putBoolean("fsg_n_sw", fsg_n_sw);

        // Apply
        SharedPreferencesCompat.apply(editor);
        //分界线，默认为0，老用户
        long fsg_div_t = fullScreenJSON.optLong("fsg_div_t", 0);
        // With the default 0, any recorded install time counts as at or after the divide and
        // selects fsg_no_sw or fsg_n_sw.
        if (fsg_div_t >= 0) {
            setFullScreenGridUserDivideTime(fsg_div_t);
        }
        // 全屏广告间隔时间
        int fsg_inter_t = fullScreenJSON.optInt("fsg_inter_t", 6);
        // Values below 1 are rejected, so a payload value of 0 keeps the previous interval, or the
        // getter default of 6.
        if (fsg_inter_t >= 1) {
            setGridFullScreenIntervalTime(fsg_inter_t);
        }
        //全屏Grid广告优先级
        int fsg_priority = fullScreenJSON.optInt("fsg_prior", 0);
        if(fsg_priority >= 0) {
            setFullScreenGridPriority(fsg_priority);
        }

        //全屏Api广告优先级
        int fsa_priority = fullScreenJSON.optInt("fsa_prior", 99);
        if(fsa_priority >= 0)
            setFullScreenAdPriority(fsa_priority);

        //全屏广告Label开关
        boolean fsg_adl_sw = fullScreenJSON.optBoolean("fsg_adl_sw", true);
        // Written even when absent, which resets the label switch to true.
        setFullScreenGridAdLabelSwitch(fsg_adl_sw);

        //全屏广告展示次数上限
        int fsg_show_limit = fullScreenJSON.optInt("fsg_show_limit", 3);
        if (fsg_show_limit >= 0) {
            // Negative limits are skipped; the getter default is 3.
            setFullScreenGridShowLimit(fsg_show_limit);
        }
    }

    /**
     * 解析插屏广告参数，新老用户分别一套
     */
    private void parseInterstitialData(JSONObject config) {
        // Interstitial section under ad_is; when it is absent or not an object, none of the is_
        // keys change.
        JSONObject interJSON = config.optJSONObject("ad_is");
        if (interJSON == null) {
            LogHelper.e(TAG, "can not find data from ad_is");
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();

        // ---新用户的保护期、展示开关、展示上限等参数
        // 新用户保护期开关，默认为关闭
        boolean is_no_sw = interJSON.optBoolean("is_no_sw", false);
        // Read by getInterstitialAdSwitch for organic users at or past the divide time.
        editor.putBoolean("is_no_sw", is_no_sw);

        // defaule: 24 hours 按照小时保护
        int is_pro_t = interJSON.optInt("is_pro_t", 24);
        // Hours, default 24. getInterstitialAdProTime reads is_o_pro_t for organic callers and
        // is_pro_t for the rest, and both keys also default to 24 there.
        if (is_pro_t >= 0) {
            editor.putInt("is_pro_t", is_pro_t);
        }

        // ---老用户的保护期、展示开关、展示上限等参数
        // 老用户保护期开关，默认为关闭
        boolean is_o_sw = interJSON.optBoolean("is_o_sw", false);
        // Read by getInterstitialAdSwitch for organic users installed before the divide time.
        editor.putBoolean("is_o_sw", is_o_sw);

        // 老用户的保护期，默认24
        int is_o_pro_t = interJSON.optInt("is_o_pro_t", 24);
        if (is_o_pro_t >= 0) {
            editor.putInt("is_o_pro_t", is_o_pro_t);
        }

        // 每天展示次数
        // 新用户的展示次数
        int is_limit = interJSON.optInt("is_limit", 0);
        // Both limits default to 0 here and in getInterstitialAdShowLimit, which returns
        // is_o_limit for organic callers and is_limit for the rest.
        if (is_limit >= 0) {
            editor.putInt("is_limit", is_limit);
        }

        // 老用户的展示次数
        int is_o_limit = interJSON.optInt("is_o_limit", 0);
        if (is_o_limit >= 0) {
            editor.putInt("is_o_limit", is_o_limit);
        }

        // ---for old user
        boolean is_sw = interJSON.optBoolean("is_sw", false);
        // Read by getInterstitialAdSwitch for non-organic users installed before the divide time.
        editor.putBoolean("is_sw", is_sw);

        // ---for no organic user
        boolean is_n_sw = interJSON.optBoolean("is_n_sw", false);
        // Read for non-organic users whose install time is at or past the divide time.
        editor.putBoolean("is_n_sw", is_n_sw);

        // Apply
        SharedPreferencesCompat.apply(editor);

        //分界线，默认为MAX，都为老用户
        long is_div_t = interJSON.optLong("is_div_t", Long.MAX_VALUE);
        // With the default Long.MAX_VALUE, installTime >= divide holds only for an install time
        // equal to Long.MAX_VALUE, so any smaller install time, including -1, selects is_sw or
        // is_o_sw.
        if (is_div_t >= 0) {
            setInterstitialAdUserDivideTime(is_div_t);
        }
    }

    /***
     * 读取开屏广告配置的展示次数
     */
    public static int getSplashShowLimit(Context c) {
        // Chooses between the organic and non-organic limits written by parseSplashDataPipe; each
        // defaults to 0 when never stored.
        boolean isOrg = ADLimitConfigMgr.isOrganicUser(c);
        SharedPreferences sharedPreferences = c.getSharedPreferences(
                "outer_ad_data_pipe", Context.MODE_PRIVATE);

        if (isOrg) {
            return sharedPreferences.getInt("sp_show_limit_org", 0);
        } else {
            return sharedPreferences.getInt("sp_show_limit", 0);
        }
    }

    public static int getSplashProTime(Context c) {
        // Protection time for the splash pipe, split by organic status in the same way; both keys
        // default to 24, as in the parser.
        boolean isOrg = ADLimitConfigMgr.isOrganicUser(c);
        SharedPreferences sharedPreferences = c.getSharedPreferences(
                "outer_ad_data_pipe", Context.MODE_PRIVATE);

        if (isOrg) {
            return sharedPreferences.getInt("sp_pro_time_org", 24);
        } else {
            return sharedPreferences.getInt("sp_pro_time", 24);
        }
    }

    /**
     * 读取开屏广告分界点时间
     */
    public static long getSplashAdUserDivideTime(Context c) {
        SharedPreferences sharedPreferences = c.getSharedPreferences(
                "outer_ad_data_pipe", Context.MODE_PRIVATE);
        // sp_time_stamp is written only by the branch of parseSplashDataPipe that receives
        // isOrgnUser true; until then the fallback field is returned.
        return sharedPreferences.getLong("sp_time_stamp", defaultSplashDivideTime);
    }

    /**
     * 读取开屏广告开关，按新老用户及自然用户区分
     */
    public static boolean getSplashSwitch(Context c) {

        boolean isOrg = ADLimitConfigMgr.isOrganicUser(c);
        SharedPreferences sharedPreferences = c.getSharedPreferences(
                "outer_ad_data_pipe", Context.MODE_PRIVATE);
        // Four-way choice: an install time at or past the divide picks the _new keys, otherwise
        // the _old keys, and the organic check then picks the _org variant. With no recorded
        // install time (-1) the _old pair is used.
        return getAppInstallTime(c) >= getSplashAdUserDivideTime(c) ?
                (isOrg ? sharedPreferences.getBoolean("sp_ad_switch_new_org", false) :
                        sharedPreferences.getBoolean("sp_ad_switch_new", false)) :
                (isOrg ? sharedPreferences.getBoolean("sp_ad_switch_old_org", false) :
                        sharedPreferences.getBoolean("sp_ad_switch_old", false));
    }

    /**
     * 读取开屏广告3S才消失的数据
     *
     * @return 默认 3000 毫秒
     */
    public static long getSplashShowTime(Context c) {

        SharedPreferences sharedPreferences = c.getSharedPreferences(
                "outer_ad_data_pipe", Context.MODE_PRIVATE);

        // The default of 3000 ms matches the parser default for sp_ad_show_time; unlike
        // getGridSplashShowTime, this reader applies no upper cap.
        return sharedPreferences.getLong("sp_ad_show_time", 3000);

    }

    /**
     * With isOrgnUser true the payload carries both organic and non-organic values and all of them
     * are stored; otherwise it carries one set, which is routed to the organic or non-organic key
     * by ADLimitConfigMgr.isOrganicUser. Null or empty json writes nothing.
     */
    public static void parseSplashDataPipe(Context c, String json, boolean isOrgnUser) {
        if (!TextUtils.isEmpty(json)) {
            LogHelper.d(TAG, "parseSplashDataPipe : " + json);
            // One editor collects every field and is applied once at the end of the try, so a
            // malformed payload saves none of its fields and leaves earlier splash values intact.
            SharedPreferences.Editor ed = c.getSharedPreferences("outer_ad_data_pipe",
                    Context.MODE_PRIVATE).edit();
            try {
                JSONObject jsonObject = new JSONObject(json);

                // 解析时分新老用户
                if (isOrgnUser) {

                    int sp_show_limit_org = jsonObject.optInt("sp_show_limit_org", 0);
                    if (sp_show_limit_org >= 0) {
                        ed.putInt("sp_show_limit_org", sp_show_limit_org);
                    }

                    int sp_pro_time_org = jsonObject.optInt("sp_pro_time_org", 24);
                    if (sp_pro_time_org >= 0) {
                        ed.putInt("sp_pro_time_org", sp_pro_time_org);
                    }

                    int sp_show_limit = jsonObject.optInt("sp_show_limit", 0);
                    if (sp_show_limit >= 0) {
                        ed.putInt("sp_show_limit", sp_show_limit);
                    }

                    int sp_pro_time = jsonObject.optInt("sp_pro_time", 24);
                    if (sp_pro_time >= 0) {
                        ed.putInt("sp_pro_time", sp_pro_time);
                    }

                    // The divide time is taken only in this branch; the other branch never changes
                    // sp_time_stamp.
                    long sp_time_stamp = jsonObject.optLong("sp_time_stamp", defaultSplashDivideTime);
                    if (sp_time_stamp >= 0) {
                        ed.putLong("sp_time_stamp", sp_time_stamp);
                    }

                    // All four switches are overwritten, defaulting to false when absent, so the
                    // new-user pair is turned off whenever the payload omits it.
                    boolean sp_ad_switch_new_org = jsonObject.optBoolean("sp_ad_switch_new_org", false);
                    ed.putBoolean("sp_ad_switch_new_org", sp_ad_switch_new_org);

                    boolean sp_ad_switch_new = jsonObject.optBoolean("sp_ad_switch_new", false);
                    ed.putBoolean("sp_ad_switch_new", sp_ad_switch_new);

                    boolean sp_ad_switch_old_org = jsonObject.optBoolean("sp_ad_switch_old_org", false);
                    ed.putBoolean("sp_ad_switch_old_org", sp_ad_switch_old_org);

                    boolean sp_ad_switch_old = jsonObject.optBoolean("sp_ad_switch_old", false);
                    ed.putBoolean("sp_ad_switch_old", sp_ad_switch_old);

                } else {


                    // Only an old-user switch is written here, so new-user switches stored from an
                    // earlier organic-aware payload remain as they were.
                    boolean spSwitch = jsonObject.optBoolean("sp_switch", false);
                    if (ADLimitConfigMgr.isOrganicUser(c)) {
                        ed.putBoolean("sp_ad_switch_old_org", spSwitch);
                    } else {
                        ed.putBoolean("sp_ad_switch_old", spSwitch);
                    }

                    // Example: an organic device receiving sp_show_limit 2 stores
                    // sp_show_limit_org=2 and leaves sp_show_limit unchanged.
                    int show_limit = jsonObject.optInt("sp_show_limit", 0);
                    if (show_limit >= 0) {
                        if (ADLimitConfigMgr.isOrganicUser(c)) {
                            ed.putInt("sp_show_limit_org", show_limit);
                        } else {
                            ed.putInt("sp_show_limit", show_limit);
                        }
                    }

                    int pro_time = jsonObject.optInt("sp_pro_time", 24);
                    if (pro_time >= 0) {
                        if (ADLimitConfigMgr.isOrganicUser(c)) {
                            ed.putInt("sp_pro_time_org", pro_time);
                        } else {
                            ed.putInt("sp_pro_time", pro_time);
                        }
                    }

                }

                // Shared by both branches and read back by getSplashShowTime.
                long show_time = jsonObject.optLong("sp_ad_show_time", 3000);
                LogHelper.d(TAG, "parseSplashDataPipe showTime : " + show_time);

                if (show_time >= 0) {
                    ed.putLong("sp_ad_show_time", show_time);
                }
                SharedPreferencesCompat.apply(ed);
            } catch (JSONException e) {
                //ignore
            }
        }
    }


    /**
     * 解析退出广告数据管道
     */
    public static void parseExitDataPipe(Context c, String json) {
        // Organic and non-organic exit settings use separate keys. The reader defaults in
        // getExitProTime and getExitShowLimit repeat these parser defaults (protection time 0 and
        // 24, limit 4 and 0), so an absent field and a never-written key agree.
        if (!TextUtils.isEmpty(json)) {
            LogHelper.d(TAG, "parseExitDataPipe : " + json);
            SharedPreferences.Editor ed = c.getSharedPreferences("outer_ad_data_pipe",
                    Context.MODE_PRIVATE).edit();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // exit switch
                boolean exitSwitch = jsonObject.optBoolean("ex_switch", false);
                // Both switches are written on every parse, defaulting to false.
                ed.putBoolean("ex_switch", exitSwitch);

                boolean exitOrgSwitch = jsonObject.optBoolean("ex_org_switch", false);
                ed.putBoolean("ex_org_switch", exitOrgSwitch);

                // ad show limit
                int limit = jsonObject.optInt("ex_show_limit", 4);
                if (limit >= 0) {
                    ed.putInt("ex_show_limit", limit);
                }
                int orgLimit = jsonObject.optInt("ex_org_show_limit", 0);
                if (orgLimit >= 0) {
                    ed.putInt("ex_org_show_limit", orgLimit);
                }

                // protect time
                int proTime = jsonObject.optInt("ex_pro_time", 0);
                if (proTime >= 0) {
                    ed.putInt("ex_pro_time", proTime);
                }

                int orgTime = jsonObject.optInt("ex_org_pro_time", 24);
                if (orgTime >= 0) {
                    ed.putInt("ex_org_pro_time", orgTime);
                }

                SharedPreferencesCompat.apply(ed);
            } catch (JSONException je) {
                //ignore
            }
        }
    }
    
    /**
     * 解析全屏广告数据
     */
    public static void parseFullScreenDataPipe(Context c, String json) {
        // Unlike the other static parsers, this one also returns quietly for a null context.
        if (c != null && !TextUtils.isEmpty(json)) {
            LogHelper.d(TAG, "parseFullScreenDataPipe : " + json);
            SharedPreferences.Editor ed = c.getSharedPreferences("outer_ad_data_pipe",
                    Context.MODE_PRIVATE).edit();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // full screen switch
                boolean switchOld = jsonObject.optBoolean("fs_switch", false);
                // fs_switch and fs_org_switch are the pair getFullScreenSwitch reads below the
                // divide time; fs_new_sw and fs_new_org_sw are read at or past it.
                ed.putBoolean("fs_switch", switchOld);
                
                boolean switchNew = jsonObject.optBoolean("fs_org_switch", false);
                ed.putBoolean("fs_org_switch", switchNew);

                boolean fs_new_sw = jsonObject.optBoolean("fs_new_sw", false);
                ed.putBoolean("fs_new_sw", fs_new_sw);

                boolean fs_new_org_sw = jsonObject.optBoolean("fs_new_org_sw", false);
                ed.putBoolean("fs_new_org_sw", fs_new_org_sw);

                // full screen click switch
                boolean exitSwitch = jsonObject.optBoolean("fs_c_switch", false);
                ed.putBoolean("fs_c_switch", exitSwitch);
                
                // ad show limit old user
                int limit = jsonObject.optInt("fs_show_limit");
                if (limit >= 0) {
                    ed.putInt("fs_show_limit", limit);
                }
                // ad show limit new user
                int orgLimit = jsonObject.optInt("fs_org_show_limit");
                if (orgLimit >= 0) {
                    ed.putInt("fs_org_show_limit", orgLimit);
                }
                
                // protect time old user default up to 24 hours
                int proTime = jsonObject.optInt("fs_pro_time", 24);
                if (proTime >= 0) {
                    ed.putInt("fs_pro_time", proTime);
                }
                // protect time new user default up to 24 hours
                int orgTime = jsonObject.optInt("fs_org_pro_time", 24);
                if (orgTime >= 0) {
                    ed.putInt("fs_org_pro_time", orgTime);
                }
                // full screen ad show time interval old user
                int parseInt = jsonObject.optInt("fs_interval_time", 6);
                // Intervals below 1 are skipped, which keeps the previous value or the reader
                // default of 6.
                if(parseInt >= 1) {
                    ed.putInt("fs_interval_time", parseInt);
                }
                // full screen ad show time interval new user
                parseInt = jsonObject.optInt("fs_org_interval_time", 6);
                if(parseInt >= 1) {
                    ed.putInt("fs_org_interval_time", parseInt);
                }
                // time stamp of diff new user and old user 分界时间
                long fs_user_div_t = jsonObject.optLong("fs_user_div_t", Long.MAX_VALUE);
                if(fs_user_div_t >= 0) {
                    // The default Long.MAX_VALUE means an omitted field stores a divide time that
                    // only an install time of Long.MAX_VALUE would reach, so getFullScreenSwitch
                    // keeps using fs_switch and fs_org_switch.
                    ed.putLong("fs_user_div_t", fs_user_div_t);
                }
                
                SharedPreferencesCompat.apply(ed);
            } catch (JSONException je) {
                //ignore
            }
        }
    }
    
    /**
     * 读取全屏广告开关
     */
    public static boolean getFullScreenSwitch(Context appContext, boolean bOrgnUser) {
        SharedPreferences sp = appContext.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        long fsUserDivideTime = sp.getLong("fs_user_div_t", Long.MAX_VALUE);
        // The reader default matches the parser's, so before any payload the old-user pair is
        // chosen too. Example: install 500, divide 1000 and an organic caller gives fs_org_switch.
        return getAppInstallTime(appContext) >= fsUserDivideTime ?
                (bOrgnUser ? sp.getBoolean("fs_new_org_sw", false) : sp.getBoolean("fs_new_sw", false)) :
                (bOrgnUser ? sp.getBoolean("fs_org_switch", false) : sp.getBoolean("fs_switch", false));
    }

    public static boolean getFullScreenClickSwitch(Context appContext) {
        SharedPreferences sp = appContext.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        // The click switch has no organic or divide-time split.
        boolean bSwitch = sp.getBoolean("fs_c_switch", false);
        return bSwitch;
    }
    
    /**
     * 读取全屏广告展示次数上限
     */
    public static int getFullScreenShowLimit(Context appContext, boolean bOrgnUser) {
        SharedPreferences sp = appContext.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        return bOrgnUser ? sp.getInt("fs_org_show_limit", 0) : sp.getInt("fs_show_limit", 0);
    }
    
    /**
     * 读取全屏广告保护时间
     */
    public static int getFullScreenProTime(Context appContext, boolean bOrgnUser) {
        SharedPreferences sp = appContext.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        return bOrgnUser ? sp.getInt("fs_org_pro_time", 24) : sp.getInt("fs_pro_time", 24);
    }

    /**
     * 读取自然/普通用户全屏广告展示间隔时间
     */
    public static int getFullScreenIntervalTime(Context c, boolean isOrgnUser) {
        SharedPreferences prefs = c.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        return isOrgnUser ? 
                prefs.getInt("fs_org_interval_time", 6) : prefs.getInt("fs_interval_time", 6);
    }

    /**
     * Popup settings are parsed through the cached prefs handle rather than by reopening the file.
     * The divide time ts is written after the editor is applied, through setPopupAdUserDivideTime
     * with its own edit.
     */
    public void parsePopupDataPipe(String json) {
        if (!TextUtils.isEmpty(json)) {
            LogHelper.d(TAG, "parsePopupDataPipe : " + json);
            SharedPreferences.Editor ed = prefs.edit();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // popup switch
                boolean exitSwitch = jsonObject.optBoolean("sw", false);
                // Missing switches are reset to false on every parse.
                ed.putBoolean("sw", exitSwitch);

                boolean exitOrgSwitch = jsonObject.optBoolean("orgn_sw", false);
                ed.putBoolean("orgn_sw", exitOrgSwitch);

                boolean exitOrgSwitchNew = jsonObject.optBoolean("orgn_sw_n", false);
                ed.putBoolean("orgn_sw_n", exitOrgSwitchNew);

                boolean exitSwitchNew = jsonObject.optBoolean("sw_n", false);
                ed.putBoolean("sw_n", exitSwitchNew);

                // protect time
                int limit = jsonObject.optInt("protect", 0);
                // protect and organ_protect feed getPopupAdProTime, and limit and orgn_limit feed
                // getPopupAdShowLimit; all four default to 0 in the parser and in the readers.
                if (limit >= 0) {
                    ed.putInt("protect", limit);
                }
                int orgLimit = jsonObject.optInt("organ_protect", 0);
                if (orgLimit >= 0) {
                    ed.putInt("organ_protect", orgLimit);
                }

                // ad show limit
                int proTime = jsonObject.optInt("limit", 0);
                if (proTime >= 0) {
                    ed.putInt("limit", proTime);
                }

                int orgTime = jsonObject.optInt("orgn_limit", 0);
                if (orgTime >= 0) {
                    ed.putInt("orgn_limit", orgTime);
                }
                
                        SharedPreferencesCompat.apply(ed);
                        //分界线
                        long popup_div_t = jsonObject.optLong("ts", defaultPopupDivideTime);
                        // Negative values are skipped, which keeps the earlier ts.
                        if (popup_div_t >= 0) {
                            setPopupAdUserDivideTime(popup_div_t);
                        }
            } catch (JSONException je) {
                // Malformed json is logged; because the editor is applied later inside the try, a
                // parse failure saves none of the popup fields.
                LogHelper.e(TAG, "Parse Popup DataPipe Exception: ", je);
            }
        }
    }

    /**
     * 读取弹窗广告开关，按新老用户及自然用户区分
     */
    public boolean getPopupAdSwitch(boolean bOrginUser) {
        // The _n keys are read when the install time is at or past ts, and organic callers get the
        // orgn_ variant. Example: install 100, ts 50 and an organic caller gives orgn_sw_n.
        return getAppInstallTime(appContext) >= getPopupAdUserDivideTime() ?
                (bOrginUser ? prefs.getBoolean("orgn_sw_n", false) : prefs.getBoolean("sw_n", false)) :
                (bOrginUser ? prefs.getBoolean("orgn_sw", false) : prefs.getBoolean("sw", false));
    }

    /**
     * 读取弹窗广告保护期
     */
    public int getPopupAdProTime(boolean bOrginUser) {
        return bOrginUser ? prefs.getInt("organ_protect", 0) : prefs.getInt("protect", 0);
    }

    /**
     * 读取弹窗广告展示次数上限
     */
    public static int getPopupAdShowLimit(Context c, boolean bOrgnUser) {
        SharedPreferences sp = c.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        return bOrgnUser ? sp.getInt("orgn_limit", 0) : sp.getInt("limit", 0);
    }

    /**
     * 读取弹窗广告分界点时间
     */
    public long getPopupAdUserDivideTime() {
        return prefs.getLong("ts", defaultPopupDivideTime);
    }

    /**
     * 写入弹窗广告分界点时间戳
     */
    public void setPopupAdUserDivideTime(long v) {
        prefs.edit().putLong("ts", v).apply();
    }

    /**
     * 读取退出广告开关
     */
    public static boolean getExitSwitch(Context ctx, boolean userType) {
        SharedPreferences sp = ctx.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        // Exit ads have no divide time; only the boolean argument picks the key.
        return userType ? sp.getBoolean("ex_org_switch", false) : sp.getBoolean("ex_switch", false);
    }

    public static int getExitProTime(Context ctx, boolean userType) {
        SharedPreferences sp = ctx.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        // Defaults differ by user type (24 for the true case, 0 otherwise), matching
        // parseExitDataPipe.
        return userType ? sp.getInt("ex_org_pro_time", 24) : sp.getInt("ex_pro_time", 0);
    }

    public static int getExitShowLimit(Context ctx, boolean userType) {
        SharedPreferences sp = ctx.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        // Defaults are 0 for the true case and 4 otherwise, matching the parser.
        return userType ? sp.getInt("ex_org_show_limit", 0) : sp.getInt("ex_show_limit", 4);
    }

    /**
     * 读取自然用户插屏广告展示次数上限
     */
    public static int getInterstitialAdShowLimit(Context appContext, boolean bOrgnUser) {
        SharedPreferences sp = appContext.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        // Organic callers read is_o_limit and the rest read is_limit.
        return bOrgnUser ? sp.getInt("is_o_limit", 0) : sp.getInt("is_limit", 0);
    }

    public static int getHybridSwitch(Context c, int iSid) {
        SharedPreferences sp = c.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        // Keys carry the interstitial sid as a suffix, so each sid written by parseHybridDataPipe
        // has its own switch; an unknown sid returns 0.
        return sp.getInt("hybrid_switch_" + iSid, 0);
    }

    public static int getHybridUserType(Context c, int iSid) {
        SharedPreferences sp = c.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        // Same per-sid scheme; 0 when the sid was never stored.
        return sp.getInt("hybrid_type_" + iSid, 0);
    }

    public static int getVSid(Context c, int iSid) {
        SharedPreferences sp = c.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        // Holds the video sid saved for this interstitial sid, which is written only when the
        // entry's v_sid was positive; 0 otherwise.
        return sp.getInt("i_sid_" + iSid, 0);
    }

    public static String[] getHybridOrder(Context c, int iSid) {
        SharedPreferences sp = c.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        String str = sp.getString("hybrid_order_" + iSid, "");
        // With no stored order, the empty default splits into a single empty string, so callers
        // get a one-element array rather than an empty one. Stored orders carry no trailing #
        // because the parser strips it.
        return str.split("#");
    }

    /**
     * Entries with a positive i_sid store a switch, a user type, an optional video sid and a
     * filtered order under per-sid keys. Entries without one change only the video manager: when
     * v_sid is positive, its rainbow priority list is set. Any v_config is handed to
     * parseVideoConfig first.
     */
    public static void parseHybridDataPipe(Context c, String json) {
        if (!TextUtils.isEmpty(json)) {
            LogHelper.d(TAG, "parseHybridDataPipe : " + json);
            SharedPreferences sp = c.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sp.edit();
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    // getJSONObject throws on a non-object element, and the catch then skips the
                    // final apply, so none of this call's per-sid keys are saved. Video config and
                    // rainbow priorities set for earlier elements have already taken effect.
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    int hybridSwitch = jsonObject.optInt("hybrid_switch", 0);
                    int iUserType = jsonObject.optInt("hybrid_type", 0);
                    int iSid = jsonObject.optInt("i_sid", 0);
                    int vSid = jsonObject.optInt("v_sid", 0);
                    // optString without a default gives an empty string for a missing field, so
                    // parseVideoConfig runs only for a present, non-empty value.
                    String videoConfig = jsonObject.optString("v_config");
                    if (!TextUtils.isEmpty(videoConfig)) {
                        parseVideoConfig(c, videoConfig);
                    }
                    String hybridOrder = jsonObject.optString("hybrid_order", "");
                    // An empty order splits into one empty string, which the filtering loops skip.
                    String[] prios = hybridOrder.split("#");
                    // Used only by the video-only branch to match the entry's user type.
                    boolean bOrgn = ADLimitConfigMgr.isOrganicUser(c);
                    if (iSid > 0) {
                        StringBuilder stringBuilder = new StringBuilder();
                        ed.putInt("hybrid_switch_" + iSid, hybridSwitch);
                        ed.putInt("hybrid_type_" + iSid, iUserType);
                        String orderStr = "";
                        // With a video sid, names accepted by DuVideoAdSDK.isRainbowPriority are
                        // kept alongside supported interstitial names and n; without one, only
                        // interstitial names and n survive.
                        if (vSid > 0) {
                            ed.putInt("i_sid_" + iSid, vSid);
                            for (int j = 0; j < prios.length; j++) {
                                String orderItem = prios[j];
                                if (!TextUtils.isEmpty(orderItem)) {
                                    if (InterstitialAd.isSupported(orderItem) ||
                                            DuVideoAdSDK.isRainbowPriority(orderItem) ||
                                            orderItem.equalsIgnoreCase("n")) {
                                        stringBuilder.append(orderItem + "#");
                                    }
                                }
                                orderStr = stringBuilder.toString();
                            }
                        } else {
                            for (int j = 0; j < prios.length; j++) {
                                String orderItem = prios[j];
                                if (!TextUtils.isEmpty(orderItem)) {
                                    if (InterstitialAd.isSupported(orderItem) ||
                                            orderItem.equalsIgnoreCase("n")) {
                                        // Example: if only "a" passes InterstitialAd.isSupported,
                                        // "a#v#N" builds "a#N#" here; n matches in any case and
                                        // keeps its original spelling.
                                        stringBuilder.append(orderItem + "#");
                                    }
                                }
                                orderStr = stringBuilder.toString();
                            }
                        }
                        // Cuts the single trailing separator left by the appends, so "a#N#"
                        // becomes "a#N"; an empty result stays empty.
                        if (orderStr.endsWith("#")) {
                            orderStr = orderStr.substring(0, orderStr.length() - 1);
                        }
                        LogHelper.d(TAG, "orderStr : " + orderStr);
                        ed.putString("hybrid_order_" + iSid, orderStr);
                    } else {
                        if (vSid > 0) {
                            // Starts empty. When the switch is 0 or the type does not match this
                            // device (1 for organic, 2 for non-organic, 3 for any), the empty list
                            // is still passed to setRainbowPriority, and nothing is written to
                            // preferences.
                            List<String> orderList = new ArrayList<String>();
                            // check user type
                            if (hybridSwitch > 0
                                    && ((iUserType == 1 && bOrgn)
                                    || (iUserType == 2 && !bOrgn)
                                    || iUserType == 3)) {
                                for (int j = 0; j < prios.length; j++) {
                                    String orderItem = prios[j];
                                    if (!TextUtils.isEmpty(orderItem)) {
                                        // Only names recognised as rainbow priorities are kept, in
                                        // payload order.
                                        if (DuVideoAdSDK.isRainbowPriority(orderItem)) {
                                            orderList.add(orderItem);
                                        }
                                    }
                                }
                            }
                            DuVideoAdsManager.getVideoAd(c, vSid).setRainbowPriority(orderList);
                        }
                    }
                }
                // One apply covers every entry and runs after the loop finishes.
                SharedPreferencesCompat.apply(ed);
            } catch (JSONException e) {
                //ignore
            }
        }
    }

    /**
     * Each video entry with a positive pid and a non-empty defPri becomes a policy saved per pid,
     * giving every listed name the same weight of 2000 and the listed order as its priority.
     * Example: pid 5 with defPri "a#b" saves sid 5, weights a=2000 and b=2000, and priority [a,
     * b]. The whole config string is then passed to DuVideoAdSDK.init.
     */
    private static void parseVideoConfig(Context c, String config) {
        JSONObject json;
        try {
            json = new JSONObject(config);

            // optJSONArray yields null when video is absent or not an array; no policy is saved,
            // but init still runs.
            JSONArray jsonInnerArray = json.optJSONArray("video");
            LogHelper.enter("videoConfig", config);
            if (jsonInnerArray != null) {
                for (int i = 0; i < jsonInnerArray.length(); i++) {
                    JSONObject inner = jsonInnerArray.optJSONObject(i);
                    // optJSONObject yields null for a non-object element, which is skipped. pid
                    // defaults to 0, so entries without a positive pid are skipped too.
                    if (inner == null) {
                        continue;
                    }
                    int pid = inner.optInt("pid");
                    if (pid > 0) {
                        String defPri = inner.optString("defPri");
                        if (!TextUtils.isEmpty(defPri)) {
                            JSONObject policyJson = new JSONObject();
                            policyJson.put("sid", pid);
                            JSONObject wt = new JSONObject();
                            policyJson.put("wt", wt);
                            JSONArray priority = new JSONArray();
                            String[] orderStr = defPri.split("#");
                            for (String str : orderStr) {
                                if (!TextUtils.isEmpty(str)) {
                                    // Empty pieces are skipped before trimming; each trimmed name
                                    // is used both as a weight key and as a priority entry.
                                    str = str.trim();
                                    wt.put(str, 2000);
                                    priority.put(str);
                                }
                            }
                            policyJson.put("priority", priority);
                            String pJson = policyJson.toString();
                            LogHelper.enter("policyJson", pJson);
                            VideoPolicyStore.savePolicy(c, pid, pJson);
                        }
                    }
                }
            }
            // Reached whenever config parses as an object, even with no usable video entries; a
            // malformed config skips both the policies and this init.
            DuVideoAdSDK.init(c, config);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取广告超时时间
     */
    public static int getNotificationTimeout(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        // The default of 10 * 1000 is the same as the parser default for no_timeout.
        return sp.getInt("no_timeout", 10 * 1000);
    }

    /**
     * 获取获取通知栏广告参数
     */
    public static int getNotificationSwitch(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        return sp.getInt("no_switch", 0);
    }

    /**
     * 获取通知栏广告UI
     */
    public static int getNotificationUIType(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        return sp.getInt("no_ui_type", 0);
    }

    /**
     * 获取用户类型
     */
    public static int getNotificationUserType(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        return sp.getInt("no_user_type", 0);
    }

    /**
     * 获取发送时间概率
     */
    public static int getNotificationProbability(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        return sp.getInt("no_probability", 0);
    }

    /**
     * 获取发送间隔时间
     */
    public static int getNotificationIntervalTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        // The default of 24 matches the parser, which also refuses values below 1.
        return sp.getInt("no_interval_time", 24);
    }

    /**
     * 获取消失时间
     */
    public static int getNotificationExitTime(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE);
        return sp.getInt("no_exit_time", 30);
    }

    /**
     * 解析通知栏广告数据管道
     */
    public static void parseNotificationDataPipe(Context ctx, String json) {
        // Each setting is range-checked before it is added to one editor. The item list is handed
        // to NotificationDataManager as soon as it is built, but the settings are applied only at
        // the end of the try.
        if (!TextUtils.isEmpty(json)) {
            LogHelper.d(TAG, "parseNotificationDataPipe : " + json);
            SharedPreferences.Editor ed = ctx.getSharedPreferences("outer_ad_data_pipe", Context.MODE_PRIVATE).edit();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // notification switch
                int switchValue = jsonObject.optInt("no_switch", 0);
                // Stored without a range check, unlike the fields below.
                ed.putInt("no_switch", switchValue);

                // notification user type
                int userType = jsonObject.optInt("no_user_type", 0);
                // Only 0 through 3 are accepted; any other value leaves the previous type.
                if (userType >= 0 && userType <= 3) {
                    ed.putInt("no_user_type", userType);
                }

                // notification ui type
                int uiType = jsonObject.optInt("no_ui_type", 0);
                // Only 0 or 1 is accepted.
                if (uiType >= 0 && uiType <= 1) {
                    ed.putInt("no_ui_type", uiType);
                }

                // notification sending interval time
                int intervalTime = jsonObject.optInt("no_interval_time", 24);
                // Intervals below 1 are refused, which keeps the previous value or the reader
                // default of 24.
                if (intervalTime >= 1) {
                    ed.putInt("no_interval_time", intervalTime);
                }

                // notification exiting time
                int exitTime = jsonObject.optInt("no_exit_time", 30);
                if (exitTime >= 0) {
                    ed.putInt("no_exit_time", exitTime);
                }

                // notification prob
                int probability = jsonObject.optInt("no_probability", 0);
                if (probability >= 0) {
                    ed.putInt("no_probability", probability);
                }

                // notification timeout
                int timeout = jsonObject.optInt("no_timeout", 10 * 1000);
                if (timeout >= 0) {
                    ed.putInt("no_timeout", timeout);
                }

                // notification data
                String nodata = jsonObject.optString("no_data");
                // no_data is read as a string and parsed again as a JSON array. A malformed value
                // throws, which skips the apply below and discards every setting read above.
                if (!TextUtils.isEmpty(nodata)) {
                    LogHelper.d(TAG, "nodata : " + nodata);
                    ArrayList<NotificationData> notificationDataList = new ArrayList<NotificationData>();
                    JSONArray jsonArray = new JSONArray(nodata);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A non-object element also throws; no items are inserted then, and no
                        // settings are applied.
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        // A missing id gives 0, and missing text fields give empty strings.
                        int id = jsonObj.optInt("id");
                        String title = jsonObj.optString("title", "");
                        String msg = jsonObj.optString("desc", "");
                        String url = jsonObj.optString("url", "");
                        String imgUrl = jsonObj.optString("image", "");
                        NotificationData notificationData = new NotificationData(id, title, msg, url, imgUrl);
                        notificationDataList.add(notificationData);
                    }
                    // An empty array inserts nothing.
                    if (notificationDataList.size() > 0) {
                        NotificationDataManager.getInstance(ctx).insertNoData(notificationDataList);
                    }
                }
                SharedPreferencesCompat.apply(ed);
            } catch (JSONException e) {
                //ignore
            }
        }
    }

    /**
     * 读取开屏Api广告优先级
     */
    public int getSplashAdPriority() {
        return prefs.getInt("spa_prior", 99);
    }

    /**
     * 写入开屏Api广告优先级
     */
    public void setSplashAdPriority(int v) {
        prefs.edit().putInt("spa_prior" , v).apply();
    }

    /**
     * 写入开屏Grid广告展示次数上限
     */
    public void setSplashGridShowLimit(int v) {
        prefs.edit().putInt("spg_show_limit", v).apply();
    }

    /**
     * 读取开屏Grid广告展示次数上限
     */
    public int getSplashGridShowLimit() {
        // The default of 3 matches the parser default for spg_show_limit.
        return prefs.getInt("spg_show_limit", 3);
    }

    /**
     * 读取开屏Grid广告优先级
     */
    public int getSplashGridPriority() {
        return prefs.getInt("spg_prior", 0);
    }

    /**
     * 写入开屏Grid广告优先级
     */
    public void setSplashGridPriority(int v) {
        prefs.edit().putInt("spg_prior" , v).apply();
    }

    /**
     * 读取开屏Grid广告Label开关
     */
    public boolean getSplashGridAdLabelSwitch() {
        return prefs.getBoolean("spg_adl_sw", true);
    }

    /**
     * 写入开屏Grid广告Label开关
     */
    public void setSplashGridAdLabelSwitch(Boolean v) {
        prefs.edit().putBoolean("spg_adl_sw" , v).apply();
    }

    /**
     * 读取全屏广告优先级
     */
    public int getFullScreenAdPriority() {
        return prefs.getInt("fsa_prior", 99);
    }

    /**
     * 写入全屏广告优先级
     */
    public void setFullScreenAdPriority(int v) {
        prefs.edit().putInt("fsa_prior" , v).apply();
    }

    /**
     * 写入全屏Grid广告展示次数上限
     */
    public void setFullScreenGridShowLimit(int v) {
        prefs.edit().putInt("fsg_show_limit", v).apply();
    }

    /**
     * 读取全屏广告展示次数上限
     */
    public int getFullScreenGridShowLimit() {
        return prefs.getInt("fsg_show_limit", 3);
    }

    /**
     * 读取全屏广告Label开关
     */
    public boolean getFullScreenGridAdLabelSwitch() {
        return prefs.getBoolean("fsg_adl_sw", true);
    }

    /**
     * 写入全屏广告Label开关
     */
    public void setFullScreenGridAdLabelSwitch(Boolean v) {
        prefs.edit().putBoolean("fsg_adl_sw" , v).apply();
    }

    /**
     * 读取全屏Grid广告优先级
     */
    public int getFullScreenGridPriority() {
        return prefs.getInt("fsg_prior", 0);
    }

    /**
     * 写入全屏Grid广告优先级
     */
    public void setFullScreenGridPriority(int v) {
        prefs.edit().putInt("fsg_prior" , v).apply();
    }

    /**
     * 读取开屏广告显示时间，最长5000毫秒
     */
    public long getGridSplashShowTime() {
        // Caps the stored value at 5000: a stored 8000 returns 5000, and 3000 returns 3000.
        // parseSplashGridData stores only values of 0 or more.
        long v = prefs.getLong("spg_show_t", 5000);
        if(v > 5000) {
            return 5000;
        }else {
            return v;
        }
    }

    /**
     * 写入开屏广告显示时间
     */
    public void setGridSplashShowTime(long v) {
        prefs.edit().putLong("spg_show_t" , v).apply();
    }

    /**
     * 读取全屏广告开关，按新老用户及自然用户区分
     */
    public boolean getFullScreenGridSwitch(boolean bOrginUser) {

        long userDivideTime = getFullScreenGridUserDivideTime();
        long installTime = getAppInstallTime(appContext);
        // An install time at or after fsg_div_t picks fsg_no_sw (organic) or fsg_n_sw; otherwise
        // fsg_o_sw or fsg_sw. Example: divide 0 and install 1000 for an organic caller gives
        // fsg_no_sw, while an unrecorded install (-1) gives fsg_o_sw.
        return installTime >= userDivideTime ? (bOrginUser ? prefs.getBoolean("fsg_no_sw", false) : prefs.getBoolean("fsg_n_sw", false)) :
                (bOrginUser ? prefs.getBoolean("fsg_o_sw", false) : prefs.getBoolean("fsg_sw", false));
    }

    /**
     * 读取全屏广告保护期，单位小时
     */
    public int getFullScreenGridProTime(boolean bOrginUser) {
        // Organic callers read fsg_o_pro_t and the rest read fsg_pro_t; both default to 12, as in
        // the parser.
        return bOrginUser ? prefs.getInt("fsg_o_pro_t", 12) : prefs.getInt("fsg_pro_t", 12);
    }

    /**
     * 写入分界点时间戳
     */
    public void setFullScreenGridUserDivideTime(long v) {
        prefs.edit().putLong("fsg_div_t" , v).apply();
    }

    /**
     * 读取分界点时间,不早于此时间安装的用户是新用户
     */
    public long getFullScreenGridUserDivideTime() {
        // With the default 0, before any config arrives every recorded install time is at or after
        // the divide.
        return prefs.getLong("fsg_div_t", 0);
    }

    /**
     * 写入grid全屏广告展示间隔时间
     */
    public void setGridFullScreenIntervalTime(int v) {
        prefs.edit().putInt("fsg_inter_t", v).apply();
    }

    /**
     * 读取grid全屏广告展示间隔时间
     */
    public int getGridFullScreenIntervalTime() {
        // The default of 6 matches parseFullScreenGridData, which stores only values of at least
        // 1.
        return prefs.getInt("fsg_inter_t", 6);
    }

    /**
     * 写入grid开屏广告展示间隔时间
     */
    public void setGridSplashIntervalTime(int v) {
        prefs.edit().putInt("spg_inter_t", v).apply();
    }

    /**
     * 读取grid开屏广告展示间隔时间
     */
    public int getGridSplashIntervalTime() {
        // The default of 6 matches parseSplashGridData, which also accepts 0.
        return prefs.getInt("spg_inter_t",6);
    }

    /**
     * 写入开屏广告分界点时间戳
     */
    public void setSplashGridUserDivideTime(long v) {
        prefs.edit().putLong("spg_div_t" , v).apply();
    }

    /**
     * 读取开屏广告分界点时间,不早于此时间安装的用户是新用户
     */
    public long getSplashGridUserDivideTime() {
        return prefs.getLong("spg_div_t", 0);
    }

    /**
     * 读取开屏广告开关，按新老用户及自然用户区分
     */
    public boolean getSplashGridSwitch(boolean bOrginUser) {

        long userDivideTime = getSplashGridUserDivideTime();
        long installTime = getAppInstallTime(appContext);
        // Same selection as getFullScreenGridSwitch with the spg_ keys. Example: divide 2000,
        // install 1500 and a non-organic caller gives spg_sw.
        return installTime >= userDivideTime ? (bOrginUser ? prefs.getBoolean("spg_no_sw", false) : prefs.getBoolean("spg_n_sw", false)) :
                (bOrginUser ? prefs.getBoolean("spg_o_sw", false) : prefs.getBoolean("spg_sw", false));
    }

    /**
     * 读取开屏广告保护期，单位小时
     */
    public int getSplashGridProTime(boolean bOrginUser) {
        // Organic callers read spg_o_pro_t and the rest read spg_pro_t; both default to 12.
        return bOrginUser ? prefs.getInt("spg_o_pro_t", 12) : prefs.getInt("spg_pro_t", 12);
    }

    /**
     * 写入插屏广告分界点时间戳
     */
    public void setInterstitialAdUserDivideTime(long v) {
        prefs.edit().putLong("is_div_t" , v).apply();
    }

    /**
     * 读取插屏广告分界点时间,不早于此时间安装的用户是新用户
     */
    public long getInterstitialAdUserDivideTime() {
        // The Long.MAX_VALUE default keeps callers on the is_o_sw and is_sw pair until a divide
        // time is configured.
        return prefs.getLong("is_div_t" , Long.MAX_VALUE);
    }

    /**
     * 读取插屏广告开关，按新老用户及自然用户区分
     */
    public boolean getInterstitialAdSwitch(boolean bOrginUser) {

        long installTime = getAppInstallTime(appContext);
        long userDivideTime = getInterstitialAdUserDivideTime();
        // Equality counts as new: with divide 1000, an organic install at 1000 reads is_no_sw,
        // while an install at 999 reads is_o_sw.
        return installTime >= userDivideTime ? (bOrginUser ? prefs.getBoolean("is_no_sw", false) : prefs.getBoolean("is_n_sw", false)) :
                (bOrginUser ? prefs.getBoolean("is_o_sw", false) : prefs.getBoolean("is_sw", false));
    }

    /**
     * 读取插屏广告保护期，单位小时
     */
    public int getInterstitialAdProTime(boolean bOrginUser) {
        // Organic callers read is_o_pro_t and the rest read is_pro_t; both default to 24, matching
        // parseInterstitialData.
        return bOrginUser ? prefs.getInt("is_o_pro_t", 24) : prefs.getInt("is_pro_t", 24);
    }

}
