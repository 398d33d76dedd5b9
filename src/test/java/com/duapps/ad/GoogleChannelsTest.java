package com.duapps.ad;

import static com.duapps.ad.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stub.StubBackend;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric tests of the AdMob banner, AdX and AdMob-interstitial channels against the stub
 * backend.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleChannelsTest {
    private static final int SID = 444;
    private static final long LONG = 1000000000L;

    private Application app;
    private StubBackend backend;
    private final DuNativeAdTest.Recorder listener = new DuNativeAdTest.Recorder();
    /**
     * Banner callbacks can come from other threads while the test reads the list, so it is
     * synchronized.
     */
    private final List<String> banner = Collections.synchronizedList(new ArrayList<String>());

    private final BannerAdListener bannerListener = new BannerAdListener() {
        @Override
        public void onAdLoaded() {
            banner.add("loaded");
        }

        @Override
        public void onError(String message) {
            banner.add("error");
        }

        @Override
        public void onClick() {
            banner.add("click");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Sdk.backend();
    }

    @After
    public void tearDown() {
        // The carousel setting is static. It is reset so that it does not carry over to other
        // tests.
        BannerAdView.setIsCarousel(0);
        backend.stop();
    }

    private void bannerPid() throws Exception {
        Sdk.pid(SID, 1, LONG, "admobb").put("admob_banner_ids", new JSONArray().put("unit-b"));
        backend.setFill("admob", "unit-b", new JSONArray().put(new JSONObject().put("text", "Banner!")));
    }

    @Test
    public void bannerViewShowsTheAdmobBannerAndItsClick() throws Exception {
        bannerPid();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BannerAdView view = new BannerAdView(activity);
        activity.setContentView(view);
        view.setBannerListener(bannerListener);
        view.setPlacementIdAndLoad(SID);
        view.load();
        await(() -> banner.contains("loaded"));
        // The view holds only the loaded AdView.
        assertEquals(1, view.getChildCount());
        AdView adView = (AdView) view.getChildAt(0);
        assertEquals("Banner!", ((TextView) adView.getChildAt(0)).getText().toString());

        adView.performClick();
        assertTrue(banner.contains("click"));
        await(() -> Sdk.stats(backend, "click") == 1);
        view.destroy();
        // destroy() removes the banner from the view.
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void carouselReloadsAfterItsInterval() throws Exception {
        bannerPid();
        BannerAdView.setIsCarousel(3);
        BannerAdView.setInterval(30);
        BannerAdView view = new BannerAdView(app);
        view.setBannerListener(bannerListener);
        view.setPlacementIdAndLoad(SID);
        // Waits for the preload first, so that load() has a ready ad to show.
        await(() -> PullRequestController.getInstance(app).getPullController(SID).getStrategy("admobb").getValidCount() == 1);
        view.load();
        await(() -> banner.size() == 1);
        AdView first = (AdView) view.getChildAt(0);
        first.performClick();
        // Waits for the refill after the first banner was taken, so the reload 30 s later has an
        // ad.
        await(() -> PullRequestController.getInstance(app).getPullController(SID).getStrategy("admobb").getValidCount() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Three events: loaded, click, and the carousel's second loaded.
        await(() -> banner.size() == 3);
        assertTrue(view.getChildAt(0) != first);
        // the reloaded banner's click reaches the listener and the stats as the first's did
        view.getChildAt(0).performClick();
        assertEquals("[loaded, click, loaded, click]", banner.toString());
        await(() -> Sdk.stats(backend, "click") == 2);
        view.destroy();
    }

    @Test
    public void aHeldBackBannerErrorGoesToNoListenerClearedMeanwhile() throws Exception {
        Sdk.pid(SID, 1, LONG, "admobb").put("admob_banner_ids", new JSONArray().put("none"));
        BannerAdView view = new BannerAdView(app);
        view.setBannerListener(bannerListener);
        view.setPlacementIdAndLoad(SID);
        view.load();
        // Read by reflection: its turning false shows that the first error is being held back.
        Field firstError = BannerAdView.class.getDeclaredField("firstError");
        firstError.setAccessible(true);
        await(() -> !firstError.getBoolean(view));
        view.setBannerListener(null);
        // The held-back error comes due in this time, but no listener is set any more, so nothing
        // is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(banner.isEmpty());
        view.destroy();
        // The failed load is still counted in the stats.
        await(() -> Sdk.stats(backend, "admob_load") == 1);
    }

    @Test
    public void floatingBannerShowsInAPopupOverTheActivity() throws Exception {
        bannerPid();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        BannerWrapper wrapper = new BannerWrapper(activity, SID, 10, 20);
        wrapper.setBannerAdListener(bannerListener);
        wrapper.loadAd();
        await(() -> banner.contains("loaded"));
        wrapper.show();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView() instanceof BannerAdView);
        wrapper.hide();
        wrapper.destroy();
        // hide() and destroy() close the popup.
        assertTrue(!popup.isShowing());
    }

    @Test
    public void adxNativeAdsOfBothFormatsAndTheirClick() throws Exception {
        Sdk.pid(SID, 1, LONG, "adx").put("adx_unit_id", "adx1");
        backend.setFill("adx", "adx1", new JSONArray().put(new JSONObject().put("type", "install")
                .put("headline", "Build it").put("body", "b").put("cta", "Install")
                .put("images", new JSONArray().put("http://img/cover")).put("icon", "http://img/icon")));
        NativeAd ad = Sdk.load(app, SID, listener);
        // The install format is channel type 24. The content format further down is 25.
        assertEquals(24, ad.getAdChannelType());
        assertEquals("Build it", ad.getAdTitle());
        assertEquals("http://img/cover", ad.getAdCoverImageUrl());
        assertEquals("http://img/icon", ad.getAdIconUrl());
        ((NativeAppInstallAd) ad.getRealData()).performClick(null);
        assertEquals(1, listener.clicks);
        await(() -> Sdk.stats(backend, "click") == 1);

        backend.setFill("adx", "adx1", new JSONArray().put(new JSONObject().put("type", "content").put("headline", "Read it")));
        listener.loaded = null;
        DuNativeAd second = new DuNativeAd(app, SID);
        second.setMobulaAdListener(listener);
        // Clearing the cache makes this load fetch the new content-format fill.
        second.clearCache();
        second.load();
        await(() -> listener.loaded != null);
        assertEquals(25, second.getDuAdData().getAdChannelType());
    }

    @Test
    public void admobInterstitialShowsWhenItsViewIsRegistered() throws Exception {
        Sdk.pid(SID, 1, LONG, "admobis").put("admob_interstitial_ids", new JSONArray().put("ai1"));
        backend.setFill("admobis", "ai1", new JSONArray().put(new JSONObject().put("click", true)));
        NativeAd ad = Sdk.load(app, SID, listener);
        assertEquals(14, ad.getAdChannelType());
        List<String> life = Sdk.showAndRecord(ad, app);
        assertEquals("[displayed, click, dismissed]", life.toString());
        await(() -> Sdk.stats(backend, "show") == 1 && Sdk.stats(backend, "click") == 1 && Sdk.stats(backend, "close") == 1);
    }

    @Test
    public void googleChannelsWithoutFillFail() throws Exception {
        Sdk.pid(SID, 1, LONG, "adx", "admobis").put("adx_unit_id", "none")
                .put("admob_interstitial_ids", new JSONArray().put("none"));
        assertNull(Sdk.load(app, SID, listener));
        assertSame(AdError.TIME_OUT_ERROR, listener.error);
        // Each failed channel is counted once in its own load stat.
        await(() -> Sdk.stats(backend, "adx_load") == 1 && Sdk.stats(backend, "admobis_load") == 1);

        // a failed AdX load reports no timeout after its error
        AdxStrategy adx = new AdxStrategy(app, SID, 1000);
        List<String> told = Sdk.channelEvents(adx);
        adx.refresh();
        await(() -> !told.isEmpty());
        // Runs 1000 ms, the strategy's value, past the error, so a pending timeout would have
        // shown up in told.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("[error]", told.toString());
        // Two: the failed load above plus this refresh's.
        await(() -> Sdk.stats(backend, "adx_load") == 2);
    }
}
