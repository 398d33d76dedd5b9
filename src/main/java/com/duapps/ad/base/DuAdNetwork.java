package com.duapps.ad.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.duapps.ad.cache.AppLifecycleTracker;
import com.duapps.ad.stats.ToolStatsCore;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's entry: reads the config JSON shipped in the app's assets and keeps it for the
 * classes that read it later. The backend's base URL comes from that config and can be set at
 * run time.
 */
public class DuAdNetwork {
    private static final String TAG = "DuAdNetwork";

    static final String CONFIG_ASSET = "ad_config.json";

    private static Context sContext;

    private static JSONObject sConfig = new JSONObject();

    private static String sBaseUrl;

    /**
     * Must run before anything reads getConfig or getBaseUrl. Until then the config is an empty
     * object and the base URL null.
     */
    public static void initWithJsonInAssets(Context context) {
        // The mediation channels that show on an activity find it through the tracker.
        Context app = context.getApplicationContext();
        sContext = app;
        // The tracker is registered only when the application context is an Application;
        // registered records that it was.
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(AppLifecycleTracker.instance.lifecycleCallbacks);
            AppLifecycleTracker.registered = true;
        }
        try {
            // A missing or invalid asset keeps the earlier config (empty on the first call) and
            // init goes on. The user log line appears even with DEBUG off.
            sConfig = new JSONObject(readAsset(context, CONFIG_ASSET));
        } catch (IOException | JSONException e) {
            LogHelper.e(TAG, "cannot read " + CONFIG_ASSET, e);
            LogHelper.userLog("init failed: " + CONFIG_ASSET + " is missing or invalid");
        }
        // Each init resets the base URL from the config, replacing one set by setBaseUrl.
        sBaseUrl = sConfig.optString("base_url", null);
    }

    /** The application the SDK was started with. */
    public static Context getContext() {
        return sContext;
    }

    /** Reports a named event with its values as a "behavior" stats event. */
    public static void reportEvent(String event, Bundle values) {
        JSONObject json = new JSONObject();
        try {
            json.put("key", event);
            // values must not be null. A value JSONObject rejects drops the whole event rather
            // than sending part of it.
            for (String key : values.keySet()) {
                json.put(key, values.get(key));
            }
        } catch (JSONException e) {
            LogHelper.e(TAG, "bad event " + event, e);
            return;
        }
        // Uses the context saved by init.
        ToolStatsCore.getInstance(sContext).reportEvent("behavior", json.toString(), 1);
    }

    public static JSONObject getConfig() {
        return sConfig;
    }

    /** The device AdMob serves test ads to, from the config's "admob_test_device_id". */
    public static String getAdmobTestDeviceId() {
        return sConfig.optString("admob_test_device_id", null);
    }

    public static String getBaseUrl() {
        return sBaseUrl;
    }

    /**
     * Applies to requests built afterwards. null makes loadAds fail with 3001.
     */
    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    private static String readAsset(Context context, String name) throws IOException {
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // Decoded in one piece, so multi-byte characters split across reads stay intact.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
