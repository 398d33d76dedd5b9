package com.duapps.ad;

import static com.duapps.ad.Sdk.ad;
import static com.duapps.ad.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stub.StubBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

/**
 * Robolectric tests of the Facebook, Facebook-interstitial and MoPub channels against the stub
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookMopubTest {
    private static final int SID = 666;
    /**
     * Large enough that no load in these tests ends on time.
     */
    private static final long LONG = 1000000000L;

    private Application app;
    private StubBackend backend;
    private final DuNativeAdTest.Recorder listener = new DuNativeAdTest.Recorder();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Sdk.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static JSONObject fbAd(String id, String headline) throws Exception {
        return new JSONObject().put("id", id).put("headline", headline).put("body", headline + "!").put("cta", "Play");
    }

    @Test
    public void facebookNativeAdIsShownAndClicked() throws Exception {
        // pid returns the slot's JSON, so channel-specific ids are added to it with put.
        Sdk.pid(SID, 2, LONG, "facebook").put("fb_placement_id", "fbp");
        backend.setFill("facebook", "fbp", new JSONArray().put(fbAd("f1", "Racer")).put(fbAd("f2", "Flyer")));
        NativeAd ad = Sdk.load(app, SID, listener);
        assertEquals(2, ad.getAdChannelType());
        assertEquals("Racer", ad.getAdTitle());

        FrameLayout card = new FrameLayout(app);
        TextView cta = new TextView(app);
        card.addView(cta);
        ad.registerViewForInteraction(card);
        cta.performClick();
        assertEquals(1, listener.clicks);
        await(() -> Sdk.stats(backend, "click") == 1);
        // The two ads came from one load, so fb_load is counted once.
        assertEquals(1, Sdk.stats(backend, "fb_load"));
        // each loaded ad is handed out once
        assertEquals("Flyer", Sdk.load(app, SID, new DuNativeAdTest.Recorder()).getAdTitle());
    }

    @Test
    public void facebookAdsWithoutHeadlineAreLoadedAsOne() throws Exception {
        Sdk.pid(SID, 2, LONG, "facebook").put("fb_placement_id", "fbn");
        backend.setFill("facebook", "fbn", new JSONArray().put(new JSONObject().put("id", "f4"))
                .put(new JSONObject().put("id", "f5")));
        FacebookAdsManager manager = new FacebookAdsManager(app, SID, 1000, 2);
        List<String> told = Sdk.channelEvents(manager);
        manager.refresh();
        await(() -> Sdk.stats(backend, "fb_load") == 1);
        // Two ads without headline count as one valid ad.
        assertEquals(1, manager.getValidCount());
    }

    @Test
    public void aFacebookNativeLoadThatFailsReportsNoTimeoutAfter() throws Exception {
        Sdk.pid(SID, 1, LONG, "facebook").put("fb_placement_id", "none");
        FacebookAdsManager manager = new FacebookAdsManager(app, SID, 1000, 1);
        List<String> told = Sdk.channelEvents(manager);
        manager.refresh();
        // Runs the main looper 1000 ms ahead, the value the manager was given, so a pending
        // timeout would have fired. Only the error is told.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[error]", told.toString());
        await(() -> Sdk.stats(backend, "fb_load") == 1);
    }

    @Test
    public void channelsAreTriedInOrderAndAFailedOneHandsOn() throws Exception {
        // Channels are tried in the order listed. With no Facebook fill, the cmbrand ad is loaded.
        Sdk.pid(SID, 1, LONG, "facebook", "cmbrand").put("fb_placement_id", "empty");
        backend.setAds(SID, new JSONArray().put(ad(601, "Own ad", "com.own", backend.baseUrl())));
        assertEquals("Own ad", Sdk.load(app, SID, listener).getAdTitle());

        listener.loaded = null;
        backend.setFill("facebook", "empty", new JSONArray().put(fbAd("f3", "First")));
        DuNativeAd second = new DuNativeAd(app, SID);
        second.setMobulaAdListener(listener);
        // Clearing the cache makes the load ask the channels again, and Facebook, first in order
        // and now filled, wins.
        second.clearCache();
        second.load();
        await(() -> listener.loaded != null);
        assertEquals("First", second.getDuAdData().getAdTitle());
    }

    @Test
    public void facebookInterstitialShowsItsWholeLife() throws Exception {
        Sdk.pid(SID, 1, LONG, "fbis").put("fb_interstitial_ids", new JSONArray().put("fbis1"));
        backend.setFill("fbis", "fbis1", new JSONArray().put(new JSONObject().put("click", true)));
        NativeAd ad = Sdk.load(app, SID, listener);
        assertEquals(17, ad.getAdChannelType());
        List<String> life = Sdk.showAndRecord(ad, app);
        assertEquals("[displayed, click, dismissed]", life.toString());
        await(() -> Sdk.stats(backend, "show") == 1 && Sdk.stats(backend, "show_result") == 1 && Sdk.stats(backend, "click") == 1 && Sdk.stats(backend, "close") == 1);
    }

    @Test
    public void aFacebookInterstitialLoadThatNeverAnswersEndsAtItsTimeout() throws Exception {
        Sdk.pid(SID, 1, LONG, "fbis").put("fb_interstitial_ids", new JSONArray().put("fbis2"));
        backend.setFill("fbis", "fbis2", new JSONArray().put(new JSONObject()));
        FbInterstitialLoader loader = new FbInterstitialLoader(app, SID, 1000, 2);
        List<String> told = Sdk.channelEvents(loader);
        // Drains tasks already posted, so the queue size checked below counts only the two
        // answers.
        shadowOf(Looper.getMainLooper()).idle();
        loader.refresh();
        // both answers wait on the main thread; the first one comes, the other not before the timeout
        ShadowPausedMessageQueue main = Shadow.extract(Looper.getMainLooper().getQueue());
        // Waits without running the main looper, so both answers stay queued.
        Sdk.awaitOffMain(() -> main.internalGetSize() == 2);
        // Delivers the first answer, then moves the clock past the 1000 ms timeout while the
        // second is still queued.
        shadowOf(Looper.getMainLooper()).runOneTask();
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        Sdk.awaitOffMain(() -> told.contains("timeout"));
        // The timeout ends the refresh, even with an answer still outstanding.
        assertFalse(loader.isRefreshing);

        // the late answer is kept, and the next refresh loads again
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(loader.pollAd());
        loader.refresh();
        await(() -> loader.getValidCount() == 2);
        // The first success, the timeout, the late success, then the refill's success. fbis_load
        // is 3: two loads in the first refresh plus one for the single ad missing after pollAd.
        assertEquals("[success, timeout, success, success]", told.toString());
        await(() -> Sdk.stats(backend, "fbis_load") == 3);
    }

    @Test
    public void mopubAdTracksImpressionAndClickAndOpens() throws Exception {
        Sdk.pid(SID, 1, LONG, "mopub").put("mopub_ids", new JSONArray().put("unit1"));
        String base = backend.baseUrl();
        backend.setFill("mopub", "unit1", new JSONArray().put(new JSONObject().put("title", "Mo Game")
                .put("text", "Tap").put("ctatext", "Get").put("clk", base + "/mp/click")
                .put("imptracker", new JSONArray().put(base + "/mp/imp"))));
        NativeAd ad = Sdk.load(app, SID, listener);
        assertEquals(5, ad.getAdChannelType());
        assertEquals("Mo Game", ad.getAdTitle());
        TextView view = new TextView(app);
        ad.registerViewForInteraction(view);
        await(() -> backend.requests("/mp/imp").size() == 1);
        // registering again after unregistering works
        ad.unregisterView();
        ad.registerViewForInteraction(view);
        view.performClick();
        assertEquals(1, listener.clicks);
        await(() -> backend.requests("/mp/click").size() == 1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        // The click opens the ad's clk URL.
        assertEquals(base + "/mp/click", opened.getDataString());
    }

    @Test
    public void networkChannelsWithoutFillFail() throws Exception {
        Sdk.pid(SID, 1, LONG, "fbis", "mopub").put("fb_interstitial_ids", new JSONArray().put("none"))
                .put("mopub_ids", new JSONArray().put("none"));
        // When every channel fails, load gives null and the listener gets TIME_OUT_ERROR.
        assertEquals(null, Sdk.load(app, SID, listener));
        assertSame(AdError.TIME_OUT_ERROR, listener.error);
        await(() -> Sdk.stats(backend, "fbis_load") == 1);
        assertEquals(1, backend.requests("/mopub/ad").size());
    }
}
