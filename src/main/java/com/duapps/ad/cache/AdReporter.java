package com.duapps.ad.cache;

import android.content.Context;

import com.duapps.ad.video.DuVideoAdSDK;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Builds JSON stat payloads and hands them to AdConfig.provider. Every builder swallows its
 * exception, so a failed report never reaches the caller and nothing is sent.
 */
public final class AdReporter {

    /**
     * ad show event tracker
     * @param context
     * @param pid
     * @param videoSource
     */
    public static void reportApplovin(Context context, int pid, int videoSource) {
        // A videoLength of -1 leaves "vpt" out, because buildAndSendShow writes it only when the
        // value is positive.
        reportAdEvent(context,"applovin",pid,videoSource,-1);
    }

    /**
     * ad show event tracker
     * @param context
     * @param pid
     * @param videoSource
     */
    public static void reportUnity(Context context, int pid, int videoSource) {
        reportAdEvent(context, "unity", pid, videoSource, -1L);
    }

    /**
     * ad show event tracker for admob video.
     * @param context the context
     * @param pid the pid
     * @param videoSource the video source
     */
    public static void reportAdmobVideo(Context context, int pid, int videoSource) {
        reportAdEvent(context,"admobv",pid,videoSource,-1);
    }

    /**
     * ad show event tracker
     * @param context
     * @param pid
     * @param videoSource
     */
    public static void reportIntowow(Context context, int pid, int videoSource) {
        reportAdEvent(context,"intowow",pid,videoSource,-1);
    }

    /**
     * ad show event tracker
     * @param context
     * @param pid
     * @param videoSource
     */
    public static void reportVungle(Context context, int pid, int videoSource) {
        reportAdEvent(context,"vungle",pid,videoSource,-1);
    }

    /**
     * ad show event tracker for facebook.
     * @param context the context
     * @param pid the pid
     * @param videoSource the video source
     */
    public static void reportFacebook(Context context, int pid, int videoSource) {
        reportAdEvent(context, "facebook", pid, videoSource, -1L);
    }

    /**
     * ad show event tracker
     * @param context
     * @param pid
     * @param videoSource
     */
    public static void reportIronsource(Context context, int pid, int videoSource) {
        reportAdEvent(context,"ironsource",pid,videoSource,-1);
    }

    /**
     * ad show event tracker with additional logid, ids, mute and ot fields
     * @param context the context
     * @param pid the pid
     * @param videoSource the video source
     * @param logid the log id
     * @param ids the single entry of the "ids" array
     * @param mute the mute value
     * @param ot the ot value
     */
    public static void reportDownload(
            Context context,
            int pid,
            int videoSource,
            String logid,
            long ids,
            int mute,
            int ot) {
        // For example, ids=42 is written as "ids":[42]. mute and ot are boxed to Integer and
        // written as numbers. A null logid matches no accepted type, so it is silently left out.
        reportAdEvent(context, "download", pid, videoSource, -1,
                new Param("logid", logid), new Param("ids", new long[] {ids}),
                new Param("mute", mute),
                new Param("ot", ot));
    }

    /**
     * reports a click on a channel's video as a behavior event {"key":"click_<channel>","sid","co":1}
     */
    public static void reportClick(Context context, String channel, int sid) {
        reportEvent(context, sid, 1, "click_" + channel);
    }

    /**
     * reports an "ise" behavior event
     * @param context
     * @param pid
     * @param videoSource
     */
    public static void reportIse(Context context, int pid, int videoSource) {
        reportEvent(context, pid, videoSource, "ise");
    }

    /**
     * reports a "ute" behavior event
     * @param context
     * @param pid
     * @param videoSource
     */
    public static void reportUteEvent(Context context, int pid, int videoSource) {
        reportEvent(context, pid, videoSource, "ute");
    }

    /**
     * reports a behavior event with the given key
     * @param context the context
     * @param pid
     * @param co
     * @param key the event key
     */
    public static void reportEvent(Context context, int pid, int co, String key) {
        // Produces {"key":key,"sid":pid,"co":co,"ts":now}. A JSONException drops the event.
        try {
            JSONStringer js = new JSONStringer().object();
            js.key("key").value(key).key("sid").value(pid).key("co").value(co).key("ts").value(System.currentTimeMillis());
            js.endObject();
            // Sent as a behavior event, which goes out only when the log level is 3 or more.
            sendStats(context, js.toString());
        } catch (JSONException ignore) {
        }
    }

    /**
     * ad show tracker
     * @param context
     * @param name
     * @param pid
     * @param videoSource
     * @param videoLength
     * @param assets
     */
    public static void reportAdEvent(Context context,String name,int pid,int videoSource,long videoLength,Param... assets) {
        // name is the stats key the payload is filed under. The JSON "key" field is always "show".
        buildAndSendShow(context,name,pid,videoSource,videoLength,assets);
    }

    /**
     * builds and sends the "show" stat
     * @param context
     * @param name the stats key
     * @param pid
     * @param source
     * @param vpt added as "vpt" when positive
     * @param assets extra fields
     */
    private static void buildAndSendShow(Context context,String name, int pid, int source, long vpt, Param... assets) {
        try {
            JSONStringer js = new JSONStringer().object();
            // Show payloads carry the source as "vs", while behavior events use "co".
            js.key("key").value("show").key("sid").value(pid).key("vs").value(source).key("ts").value(System.currentTimeMillis());
            if (assets != null && assets.length > 0) {
                for (Param param : assets) {
                    // Only String, Integer and long[] values are written. A null, Long or any
                    // other value is skipped without error. A null Param throws here, and the
                    // outer catch drops the whole report.
                    if (param.value instanceof String || param.value instanceof Integer) {
                        js.key(param.key).value(param.value);
                    } else if (param.value instanceof long[]) {
                        // A long[] becomes a JSON array in element order; an empty array gives [].
                        js.key(param.key).array();
                        long[] assetsL = (long[]) param.value;
                        for (long ids : assetsL) {
                            js.value(ids);
                        }
                        js.endArray();
                    }
                }
            }
            // Example: vpt=15000 adds "vpt":15000. Zero or -1 adds nothing.
            if (vpt > 0) js.key("vpt").value(vpt);

            js.endObject();
            sendTypedStats(context,name, js.toString());
        } catch (Exception ignore) {
        }
    }

    /**
     * reports a "tctc" event under the given key
     * @param context
     * @param name the stats key
     * @param pid  the pid
     */
    public static void reportTctcEvent(Context context,String name, int pid) {
        try {
            JSONStringer js = new JSONStringer().object();
            js.key("key").value("tctc").key("sid").value(pid).key("ts")
                    .value(System.currentTimeMillis());
            js.endObject();
            // Goes through reportStats, gated on a log level of 1 or more.
            sendRawStats(context,name, js.toString());
        } catch (Exception ignore) {
        }
    }

    /**
     * reports an "itwve" behavior event
     * @param pid
     * @param co
     * @param logId
     */
    public static void reportItwveEvent(int pid, int co, long logId) {
        try {
            JSONStringer js = new JSONStringer().object();
            js.key("key").value("itwve").key("sid").value(pid).key("co").value(co).key("tsi").value(logId).key("ts")
                    .value(System.currentTimeMillis());
            js.endObject();

            // Uses the context stored by AdConfig.init, which is null before init has run.
            sendStats(AdConfig.getContext(), js.toString());
        } catch (JSONException ignore) {
        }
    }

    /**
     * reports a "vce" behavior event with the sdk version
     * @param context the context
     * @param co
     * @param tsi
     */
    public static void reportVersion(Context context, int co, long tsi) {
        try {
            JSONStringer js = new JSONStringer().object();
            // This payload has no "sid". "v" carries the SDK version name.
            js.key("key").value("vce").key("co").value(co).key("v").value(DuVideoAdSDK.getVersionName()).key("tsi").value(tsi)
                    .key("ts").value(System.currentTimeMillis());
            js.endObject();

            sendStats(context, js.toString());
        } catch (JSONException ignore) {
        }
    }

    /**
     * reports an "aplve" behavior event
     * @param pid location id
     * @param co
     * @param tsi
     */
    public static void reportAplveEvent(int pid, int co, long tsi) {
        try {
            JSONStringer js = new JSONStringer().object();
            js.key("key").value("aplve").key("sid").value(pid).key("co").value(co).key("tsi").value(tsi).key("ts")
                    .value(System.currentTimeMillis());
            js.endObject();

            sendStats(AdConfig.getContext(), js.toString());
        } catch (JSONException ignore) {
        }
    }

    /**
     * reports an "amve" behavior event
     * @param pid location id
     * @param co
     * @param tsi
     */
    public static void reportAmveEvent(int pid, int co, long tsi) {
        try {
            JSONStringer js = new JSONStringer().object();
            js.key("key").value("amve").key("sid").value(pid).key("co").value(co).key("tsi").value(tsi).key("ts")
                    .value(System.currentTimeMillis());
            js.endObject();

            sendStats(AdConfig.getContext(), js.toString());
        } catch (JSONException ignore) {
        }
    }

    /**
     * reports an "fbve" behavior event
     * @param pid location id
     * @param co
     * @param tsi
     */
    public static void reportFbVideoEvent(int pid, int co, long tsi) {
        try {
            JSONStringer js = new JSONStringer().object();
            js.key("key").value("fbve").key("sid").value(pid).key("co").value(co).key("tsi").value(tsi).key("ts")
                    .value(System.currentTimeMillis());
            js.endObject();

            sendStats(AdConfig.getContext(), js.toString());
        } catch (JSONException ignore) {
        }
    }

    /**
     * report typed stats, used for show events
     */
    private static void sendTypedStats(Context context,String name, String content) {
        // Gated on a log level of 1 or more before reaching ToolStatsCore.
        AdConfig.provider.reportTypedStats(context, name, content);
    }

    /**
     * report behavior events such as ute and ise
     * @param context
     * @param content
     */
    public static void sendStats(Context context, String content) {
        // Public so other classes can send prebuilt JSON. It still passes the log level 3 gate.
        AdConfig.provider.reportBehavior(context, content);
    }

    /**
     * reports an "rbh" behavior event
     * @param pid
     * @param listCount the "rch" value
     */
    public static void reportRbhchObEvent(int pid, String listCount) {
        try {
            JSONStringer js = new JSONStringer().object();
            // listCount is written as a JSON string exactly as given, not as a number.
            js.key("key").value("rbh").key("sid").value(pid).key("rch")
                    .value(listCount).key("ts").value(System.currentTimeMillis());
            js.endObject();

            sendStats(AdConfig.getContext(), js.toString());
        } catch (JSONException ignore) {
        }
    }

    /**
     * report stats under the given key
     */
    private static void sendRawStats(Context context,String key, String content) {
        AdConfig.provider.reportStats(context, key, content);
    }

    /**
     * value is held as Object, and buildAndSendShow decides from its runtime type whether and how
     * it is written.
     */
    public static final class Param {
        public Param(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String key;
        public Object value;
    }
}
