/*
 * Builds small JSON payloads for ad events and hands each to the shared stats core as a "behavior"
 * event. Most methods fill a JSONObject with event-specific fields and pass it to reportJson,
 * which adds the event name under "otp" and a "ts" timestamp before sending. reportEvent instead
 * writes a fixed key/ts/cnt object with a JSONStringer. Every method is static. A JSON error is
 * logged or printed and that event is dropped rather than thrown to the caller.
 */
package com.daldato.outerads;

import android.content.Context;

import com.daldato.outerads.utils.Utils;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.stats.ToolStatsCore;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class StatsReportHelper {

    /**
     * Private so the class is never instantiated; it is used only through its static methods.
     */
    private StatsReportHelper() {
    }

    // 上报统计事件
    public static void reportEvent(Context context, String strKey, String cnt) {
        // Unlike reportJson, the event name goes under "key" here, and cnt is sent as a string,
        // e.g. {"key":"fsacc","ts":<now>,"cnt":"<package>"}.
        JSONStringer data = null;
        try {
            data = new JSONStringer().object().key("key").value(strKey).key("ts")
                    .value(System.currentTimeMillis())
                    .key("cnt").value(cnt).endObject();
        } catch (JSONException e) {
            e.printStackTrace();
            // Nothing is sent when the payload cannot be built.
            return;
        }

        ToolStatsCore mToolStatsCore = ToolStatsCore.getInstance(context);
        mToolStatsCore.reportEvent("behavior", data.toString(), 1);
    }

    // 上报统计全屏展示禁用事件
    public static void reportFullScreenDisableStatus(Context context) {
        // The two checks are independent, and both results are sent together.
        boolean isHWSpecial = Utils.isHwCannotDrawOverlays(context);
        boolean isSupportSmartExitAd = Utils.isVersionUpper60CannotDrawOverlays(context);
        // Reports only when at least one check is true. For example, hw=false and ver6=true still
        // sends an event, with both flags included.
        if (isSupportSmartExitAd || isHWSpecial) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("hw", isHWSpecial);
                obj.put("ver6", isSupportSmartExitAd);
                reportJson(context, "oa_fsde", obj);
            } catch (JSONException e) {
                // Logged only when LogHelper.DEBUG is set, whereas the other report methods log
                // their failures unconditionally.
                if (LogHelper.DEBUG) {
                    LogHelper.e("StatsReportHelper", " new json of report fullScreen disable status exception : " + e.toString());
                }
            }
        }
    }

    public static void reportFullScreenShowEnd(Context context, String packageName) {
        // The package name travels as the "cnt" value of a key/ts/cnt payload, not as a reportJson
        // field.
        reportEvent(context, "fsacc", packageName);
    }

    public static void reportInterstitialAdClick(Context context, String source) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source);
        }
        JSONObject o = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null source yields a payload
            // without "iacs".
            o.put("iacs", source);
            reportJson(context, "iac", o);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "Interstitial ad click report Exception: ", e);
        }
    }

    public static void reportInterstitialAdShow(Context context, String source) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source);
        }
        JSONObject o = new JSONObject();
        try {
            o.put("iass", source);
            reportJson(context, "ias", o);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "Interstitial ad show report Exception: ", e);
        }
    }

    /**
     * Mutates the caller's object: put overwrites any existing "otp" or "ts" entries. If a put
     * fails, the warning is logged and nothing is sent.
     */
    public static void reportJson(Context context, String key, JSONObject obj) {
        try {
            obj.put("otp", key);
            obj.put("ts", System.currentTimeMillis());
            ToolStatsCore mToolStatsCore = ToolStatsCore.getInstance(context);
            mToolStatsCore.reportEvent("behavior", obj.toString(), 1);
        } catch (JSONException e) {
            LogHelper.w("StatsReportHelper", e.getMessage(), e);
        }
    }

    /**
     * Same as the three-argument overload with the style fixed to "paor".
     */
    public static void reportPopAdClick(Context context, String source) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source);
        }
        JSONObject o = new JSONObject();
        try {
            // Clicks and shows share the event name "pask". The "patck" value ("patc" here, "pats"
            // for shows) is what tells them apart.
            o.put("patck", "patc");
            o.put("pasck", source);
            o.put("paock", "paor");
            reportJson(context, "pask", o);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "PopupAd click report Exception: ", e);
        }
    }

    public static void reportPopAdClick(Context context, String source, String style) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source + ", scene: " + style);
        }
        JSONObject o = new JSONObject();
        try {
            o.put("patck", "patc");
            o.put("pasck", source);
            o.put("paock", style);
            reportJson(context, "pask", o);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "PopupAd click report Exception: ", e);
        }
    }

    public static void reportPopAdFailedReason(Context context, String reason, String style) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "reason: " + reason + ", scene: " + style);
        }
        JSONObject o = new JSONObject();
        try {
            // Failures use their own event name "pafk" and carry the reason instead of a source.
            o.put("pafck", reason);
            o.put("paock", style);
            reportJson(context, "pafk", o);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "PopupAd Failed report Exception: ", e);
        }
    }

    public static void reportPopAdShow(Context context, String source, String scene) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source + ", scene: " + scene);
        }
        JSONObject o = new JSONObject();
        try {
            // "pats" marks a show, mirroring the "patc" used by the click variants.
            o.put("patck", "pats");
            o.put("pasck", source);
            o.put("paock", scene);
            reportJson(context, "pask", o);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "PopupAd show report Exception: ", e);
        }
    }

    public static void reportSplashAdClick(Context context, String source) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source);
        }
        JSONObject o = new JSONObject();
        try {
            // Splash click and show events use separate event names ("sac"/"sas") and field keys,
            // not a shared type field.
            o.put("sacs", source);
            reportJson(context, "sac", o);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "splash ad click report Exception: ", e);
        }
    }

    public static void reportSplashAdShow(Context context, String source) {
        if (LogHelper.DEBUG) {
            LogHelper.d("StatsReportHelper", "source: " + source);
        }
        JSONObject o = new JSONObject();
        try {
            o.put("sass", source);
            reportJson(context, "sas", o);
        } catch (JSONException e) {
            LogHelper.e("StatsReportHelper", "splash ad show report Exception: ", e);
        }
    }
}
