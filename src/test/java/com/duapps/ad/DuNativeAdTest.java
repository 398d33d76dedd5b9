package com.duapps.ad;

import static com.duapps.ad.Sdk.ad;
import static com.duapps.ad.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.strategy.NativeAd;
import com.sun.net.httpserver.HttpServer;
import com.duapps.ad.stub.StubBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.List;

/**
 * Robolectric tests of DuNativeAd loading, caching, errors and tracking against the stub backend.
 */
@RunWith(RobolectricTestRunner.class)
public class DuNativeAdTest {
    private static final int SID = 777;

    private Application app;
    private StubBackend backend;
    private final Recorder listener = new Recorder();

    /**
     * Callbacks arrive on threads other than the one that polls them in await, so the fields are
     * volatile.
     */
    static class Recorder implements DuAdListener {
        volatile DuNativeAd loaded;
        volatile AdError error;
        volatile int clicks;

        @Override
        public void onAdLoaded(DuNativeAd ad) {
            loaded = ad;
        }

        @Override
        public void onError(DuNativeAd ad, AdError error) {
            this.error = error;
        }

        @Override
        public void onClick(DuNativeAd ad) {
            clicks++;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Sdk.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private DuNativeAd nativeAd() {
        DuNativeAd ad = new DuNativeAd(app, SID);
        ad.setMobulaAdListener(listener);
        return ad;
    }

    @Test
    public void loadBringsTheServersAd() throws Exception {
        // The very large third value keeps the clock from ending the load. Compare 300 in
        // slowChannelTimesOutAndItsLateAdsStay.
        Sdk.pid(SID, 1, 1000000000L, "cmbrand");
        backend.setAds(SID, new JSONArray().put(ad(5, "Race Cars", "com.race.cars", backend.baseUrl())));
        DuNativeAd ad = nativeAd();
        ad.load();
        await(() -> listener.loaded != null);
        NativeAd data = ad.getDuAdData();
        assertEquals("Race Cars", data.getAdTitle());
        assertEquals("Race Cars body", data.getAdBody());
        assertEquals("Install", data.getAdCallToAction());
        assertEquals(backend.baseUrl() + "/img/icon5", data.getAdIconUrl());
        assertEquals(backend.baseUrl() + "/img/cover5", data.getAdCoverImageUrl());
        // A single-ad load asks for the first page with count=1.
        assertEquals("sid=777&page=1&count=1", backend.requests("/ads").get(0).query);
    }

    @Test
    public void fillPreloadsAndPollingRefills() throws Exception {
        Sdk.pid(SID, 2, 1000000000L, "cmbrand");
        JSONArray ads = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            ads.put(ad(i, "Ad " + i, "com.ad" + i, backend.baseUrl()));
        }
        backend.setAds(SID, ads);
        // The third argument makes the cache hold 2, and fill() preloads up to that.
        DuNativeAd ad = new DuNativeAd(app, SID, 2);
        ad.fill();
        await(() -> ad.getTotal() == 2);
        assertEquals("Ad 1", ad.getCacheAd().getAdTitle());
        // taking an ad asks the server for the one missing
        await(() -> backend.requests("/ads").size() == 2 && ad.getTotal() == 2);
        // After one ad is taken, the refill asks only for the one that is missing.
        assertEquals("sid=777&page=1&count=1", backend.requests("/ads").get(1).query);
        ad.clearCache();
        assertEquals(0, ad.getTotal());
        assertNull(ad.getCacheAd());
    }

    @Test
    public void installedAppsAreNotAdvertised() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed.game";
        // Once the package is installed, an ad for it is dropped from the fill.
        shadowOf(app.getPackageManager()).installPackage(installed);
        Sdk.pid(SID, 2, 1000000000L, "cmbrand");
        backend.setAds(SID, new JSONArray().put(ad(1, "Have it", "com.installed.game", backend.baseUrl()))
                .put(ad(2, "New one", "com.new.game", backend.baseUrl())));
        DuNativeAd ad = new DuNativeAd(app, SID, 2);
        ad.fill();
        // Two served, one installed, so only 1 is cached.
        await(() -> ad.getTotal() == 1);
        assertEquals("New one", ad.getCacheAd().getAdTitle());
    }

    @Test
    public void errorsReachTheListener() throws Exception {
        Sdk.pid(SID, 1, 1000000000L, "cmbrand");
        DuNativeAd ad = nativeAd();
        // no fill: the server has no ad for the slot
        ad.load();
        await(() -> listener.error != null);
        // An empty answer is reported as TIME_OUT_ERROR and counted once as "nofill".
        assertSame(AdError.TIME_OUT_ERROR, listener.error);
        await(() -> Sdk.statsWith(backend, "nofill") == 1);

        // the next load asks again and gets the ad the server has now
        listener.error = null;
        backend.setAds(SID, new JSONArray().put(ad(9, "Now there", "com.now", backend.baseUrl())));
        ad.load();
        await(() -> listener.loaded != null || listener.error != null);
        assertNull(listener.error);

        // With no active network, the load fails as NETWORK_ERROR.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ad.load();
        await(() -> listener.error != null);
        assertSame(AdError.NETWORK_ERROR, listener.error);
    }

    @Test
    public void slowChannelTimesOutAndItsLateAdsStay() throws Exception {
        // A timeout of 300 against the 500 ms sleep below: the load ends before the answer comes.
        Sdk.pid(SID, 1, 300, "cmbrand");
        final byte[] page = new JSONObject().put("total", 1).put("list",
                new JSONArray().put(ad(3, "Late", "com.late", backend.baseUrl()))).toString().getBytes("UTF-8");
        // Port 0 lets the system pick a free port.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/ads", ex -> {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        slow.start();
        try {
            DuAdNetwork.setBaseUrl("http://127.0.0.1:" + slow.getAddress().getPort());
            DuNativeAd ad = nativeAd();
            ad.load();
            await(() -> listener.error != null);
            assertSame(AdError.TIME_OUT_ERROR, listener.error);
            // The answer that comes after the timeout is still put into the cache.
            await(() -> ad.getTotal() == 1);
        } finally {
            slow.stop(0);
        }
    }

    @Test
    public void showAndClickAreReportedAndOpenTheAd() throws Exception {
        Sdk.pid(SID, 1, 1000000000L, "cmbrand");
        backend.setAds(SID, new JSONArray().put(ad(4, "Tap me", "com.tap.me", backend.baseUrl())));
        DuNativeAd ad = nativeAd();
        ad.load();
        await(() -> listener.loaded != null);

        FrameLayout card = new FrameLayout(app);
        TextView title = new TextView(app);
        card.addView(title);
        ad.getDuAdData().registerViewForInteraction(card);
        // The Java literal gives \"show\", the quotes preceded by backslashes, as the text
        // statsWith looks for.
        await(() -> backend.requests("/track/imp4").size() == 1 && Sdk.statsWith(backend, "\\\"show\\\"") == 1);

        title.performClick();
        // The click reaches the listener at once, on the calling thread. Only the tracking is
        // awaited.
        assertEquals(1, listener.clicks);
        await(() -> backend.requests("/track/clk4").size() == 1 && Sdk.statsWith(backend, "\\\"click\\\"") == 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The click opens the ad's store link as an ACTION_VIEW intent.
        assertEquals("https://play.example/com.tap.me", opened.getDataString());
    }
}
