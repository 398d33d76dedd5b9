/*
 * Gathers device identifiers once into static fields and returns them as a JSON object. init reads
 * the android id, advertising id, install time and a TokenManager token, and derives an MD5 digest
 * of the android id encoded by ByteCodec. The initialized flag turns later init calls into no-ops.
 * fetchTokenInfo builds the JSON at once, or runs init on the shared ThreadPool first if init has
 * not yet run. getToken and getAndroidIdHash cache their results and compute again while the
 * cached value is empty.
 */
package com.duapps.ad;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.daldato.DXStatService.stat.TokenManager;
import com.duapps.ad.base.ThreadPool;
import com.ipl.iplclient.basic.IPLLib;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganicChecker {

    private static boolean initialized = false;
    private static String deviceId;
    private static String token = "";
    private static String androidIdHash = "";
    private static String androidId;
    private static long installTime;

    /**
     * If the algorithm or encoding is missing, it logs and returns the input unchanged, so the
     * caller may get the raw android id instead of a digest.
     */
    private static String md5Hex(String data) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data.getBytes("UTF-8"));
            byte[] md5 = digest.digest();
            return new String(ByteCodec.encode(md5), "UTF-8");
        } catch (NoSuchAlgorithmException e) {
            Logger.log("TokenInfoHelper", "Encoding#1 not found.", e);
        } catch (UnsupportedEncodingException e) {
            Logger.log("TokenInfoHelper", "Encoding#2 not found.", e);
        }
        return data;
    }

    public static void init(Context context) {
        if (!initialized) {
            androidId = PackageStats.getAndroidId(context);
            deviceId = AdvertisingIdHelper.getAdvertisingId(context);
            installTime = PackageStats.getInstallTime(context);
            token = getToken(context);
            androidIdHash = getAndroidIdHash(context);
            initialized = true;
        }
    }

    /**
     * When already initialized, the callback runs on the caller's thread. Otherwise it runs on the
     * ThreadPool thread after init. Either way it may receive null if building the JSON fails.
     */
    public static void fetchTokenInfo(final Context context, final IPLLib.Callback<JSONObject> callback) {
        if (initialized) {
            callback.onResult(buildIds());
        } else {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    init(context);
                    callback.onResult(buildIds());
                }
            });
        }
    }


    /**
     * Computes only while the cached value is empty and ignores the context after that. init calls
     * it, so the hash is set before buildIds reads it.
     */
    public static String getAndroidIdHash(Context context) {
        if (TextUtils.isEmpty(androidIdHash)) {
            androidIdHash = md5Hex(PackageStats.getAndroidId(context));
        }
        return androidIdHash;
    }

    /**
     * Build all IDs into json object.
     *
     * @return null if error occurs
     */
    private static JSONObject buildIds() {
        // Reads the values cached by init: gid is the advertising id, ntk the android id digest,
        // aid the raw android id, osv the current SDK level and it the install time.
        // JSONObject.put with a null value removes the key, so a null id is left out instead of
        // failing.
        JSONObject info = null;
        try {
            info = new JSONObject();
            info.put("gid", deviceId);
            info.put("ntk", androidIdHash);
            info.put("aid", androidId);
            info.put("osv", Build.VERSION.SDK_INT);
            info.put("it", installTime);
        } catch (JSONException e) {
            if (LogConfig.logEnabled) {
                Logger.log("TokenInfoHelper", "get IDs error", e);
            }
            info = null;
        }
        return info;
    }

    // Token comes from the stat service's TokenManager.
    public static String getToken(Context context) {
        // A TokenManager lookup happens only while token is empty.
        if (TextUtils.isEmpty(token)) {
            token = TokenManager.getToken(context);
        }
        return token;
    }

}
