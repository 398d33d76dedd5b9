package com.duapps.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.ChannelCallback;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stub.StubBackend;
import com.ipl.iplclient.basic.IPLLib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helpers: the stand-in backend, per-test pid config and waiting with the main looper. */
public final class Sdk {
    private Sdk() {
    }

    /** Starts the stand-in backend and points the SDK at it. Shown ads stay filtered for the
     * process, so each test class gives its ads their own ids. */
    public static StubBackend backend() throws Exception {
        StubBackend backend = StubBackend.start(0);
        DuAdNetwork.setBaseUrl(backend.baseUrl());
        DuAdNetwork.getConfig().put("mopub_ad_url", backend.baseUrl() + "/mopub/ad");
        com.baidu.mobula.reportsdk.i.b(backend.baseUrl());
        return backend;
    }

    /** A device with an Android ID and without Play services' ad id service; the attribution
     * library's referrer goes back to none. */
    public static void device(Application app) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        // Binding Play services' ad id service fails, so the SDK runs without an advertising id.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        IPLLib.onReferrer(null);
    }

    /**
     * Sets a pid's native config for this test. Robolectric's SystemClock.sleep only moves a fake
     * clock, so the loader's 10 ms poll spends fake time fast: tests give long timeouts unless
     * they test one.
     */
    public static JSONObject pid(int pid, int cacheSize, long timeout, String... channels) throws JSONException {
        // load_timeout is set huge so that only the timeout argument can end a load in a test.
        JSONObject config = new JSONObject().put("pid", pid).put("channels", new JSONArray(channels))
                .put("cache_size", cacheSize).put("timeout", timeout).put("load_timeout", 1000000000L);
        // The config must already hold a "native" array, or getJSONArray throws. Each call
        // appends, so a pid set twice has two entries.
        DuAdNetwork.getConfig().getJSONArray("native").put(config);
        return config;
    }

    /**
     * Every URL carries the id, so two ads in one test fetch and track separately. Ids must also
     * differ across test classes, since shown ads stay filtered.
     */
    public static JSONObject ad(long id, String title, String pkg, String base) throws JSONException {
        return new JSONObject().put("id", id).put("title", title).put("body", title + " body")
                .put("callToAction", "Install").put("pkgName", pkg)
                .put("iconUrl", base + "/img/icon" + id).put("coverImageUrl", base + "/img/cover" + id)
                .put("url", "https://play.example/" + pkg)
                .put("impressionUrls", new JSONArray().put(base + "/track/imp" + id))
                .put("clickUrls", new JSONArray().put(base + "/track/clk" + id));
    }

    /** Loads a native ad for the sid: the ad, or null when the listener heard an error. */
    public static NativeAd load(Context app, int sid, DuNativeAdTest.Recorder listener) throws Exception {
        DuNativeAd ad = new DuNativeAd(app, sid);
        ad.setMobulaAdListener(listener);
        ad.load();
        // Returns on the first of a load or an error; a listener that hears neither fails the wait
        // after 10 s.
        await(() -> listener.loaded != null || listener.error != null);
        return listener.loaded == null ? null : ad.getDuAdData();
    }

    /** How many stats events the backend got whose body holds the text. */
    public static int statsWith(StubBackend backend, String text) {
        int n = 0;
        for (StubBackend.Request r : backend.requests("/stats")) {
            if (r.body.contains(text)) {
                n++;
            }
        }
        return n;
    }

    /** How many stats events of the key the backend got. */
    public static int stats(StubBackend backend, String key) {
        // The stats body holds the event JSON as an escaped string, so key "x" is searched as
        // \"key\":\"x\" with the backslashes.
        return statsWith(backend, "\\\"key\\\":\\\"" + key + "\\\"");
    }

    /** Runs the main looper until the condition holds, 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Wall-clock time bounds the wait, not the looper's fake clock, which idling moves.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Each pass runs posted main-thread callbacks; conditions set by main-thread listeners
            // only become true here.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives background HTTP and download threads time to progress between
            // checks.
            Thread.sleep(5);
        }
    }

    /** Waits up to 10 s for the condition without running the main looper. */
    public static void awaitOffMain(Callable<Boolean> condition) throws Exception {
        // For conditions set off the main thread, when the test must not run queued main-thread
        // work.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Records what a channel tells its mediator: success, error or timeout. */
    public static List<String> channelEvents(AdStrategy channel) {
        // Synchronized because a channel may report from a background thread while the test reads
        // the list.
        final List<String> told = Collections.synchronizedList(new ArrayList<String>());
        // Replaces the channel's callback, so its mediator stops hearing these events for the rest
        // of the test.
        channel.channelCallback = new ChannelCallback() {
            @Override
            public void loadAdSuccess(String name, long info) {
                told.add("success");
            }

            @Override
            public void loadAdError(String name, long info) {
                told.add("error");
            }

            @Override
            public void loadAdTimeout(String name, long info) {
                told.add("timeout");
            }
        };
        return told;
    }

    /** Shows a full-screen ad by registering a view, and returns what its listener heard. */
    public static List<String> showAndRecord(NativeAd ad, Context app) {
        final List<String> life = new ArrayList<String>();
        ad.setMobulaAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd ad) {
            }

            @Override
            public void onAdError(AdError error) {
            }

            @Override
            public void onAdClick() {
                life.add("click");
            }

            @Override
            public void onAdDisplayed() {
                life.add("displayed");
            }

            @Override
            public void onAdDismissed() {
                life.add("dismissed");
            }
        });
        // Registering a view is what shows the ad; the returned list fills as the listener hears
        // events.
        ad.registerViewForInteraction(new TextView(app));
        return life;
    }

    /** Drops each class's static instance of itself: singletons keep the first test's application. */
    public static void resetSingletons(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                // Only fields typed as the class itself are cleared; other statics keep their
                // values. Private instances are cleared too.
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
