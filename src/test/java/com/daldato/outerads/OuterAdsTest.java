package com.daldato.outerads;

import static com.duapps.ad.Sdk.ad;
import static com.duapps.ad.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.outerads.ad.interstitial.InterstitialAdActivity;
import com.daldato.outerads.ad.interstitial.InterstitialAdController;
import com.daldato.outerads.ad.interstitial.OnAdCallBack;
import com.daldato.outerads.ad.base.ADCardController;
import com.daldato.outerads.ad.exit.ExitAdController;
import com.daldato.outerads.ad.popup.PopupAdActivity;
import com.daldato.outerads.ad.popup.PopupAdController;
import com.daldato.outerads.ad.splash.ISplashCallback;
import com.daldato.outerads.ad.trigger.TriggerAdActivity;
import com.daldato.outerads.ad.view.ADExitCardView;
import com.daldato.outerads.ad.view.ADSplashFullScreenCardView;
import com.daldato.outerads.ad.view.ADTriggerCardView;
import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.Sdk;
import com.duapps.ad.cache.AdConfig;
import com.duapps.ad.cache.PrefsStore;
import com.duapps.ad.stub.StubBackend;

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
import java.util.Arrays;

/**
 * Drives DuOuterAdNetwork against the stub backend. Every test reuses slot SID, and setUp fills it
 * with one new ad.
 */
@RunWith(RobolectricTestRunner.class)
public class OuterAdsTest {
    private static final int SID = 1901;

    /** Shown ads stay filtered for the process: each test serves its own. */
    private static int adId = 40;

    private Application app;
    private StubBackend backend;
    /**
     * Callbacks append one word each in the order they fire, so the asserts check the order as
     * well as the count.
     */
    private final StringBuilder calls = new StringBuilder();
    private final OnAdCallBack callBack = new OnAdCallBack() {
        @Override
        public void onAdLoaded() {
            calls.append("loaded ");
        }

        @Override
        public void onAdClick() {
            calls.append("click ");
        }

        @Override
        public void onAdDismiss() {
            calls.append("dismiss ");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Sdk.backend();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // These singletons are cleared before init so that no controller, cached ad or config from
        // an earlier test carries over.
        Sdk.resetSingletons(DuOuterAdNetwork.class, InterstitialAdController.class, PopupAdController.class,
                ADDataPipeMgr.class, ExitAdController.class);
        DuOuterAdNetwork.getInstance().init(app);
        Sdk.pid(SID, 1, 1000000000L, "cmbrand");
        // The id is incremented before use, so this ad differs from any ad an earlier test showed.
        // cardsShowTheAdAndPassItsClickOn also reads adId to build its tracking paths.
        backend.setAds(SID, new JSONArray().put(ad(++adId, "Drift King", "com.drift.king", backend.baseUrl())));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * The plain and "_o_" keys get the same values, so the gates act the same whichever kind of
     * user the network assumes.
     */
    private void interstitialConfig(boolean on, int proHours, int limit) throws Exception {
        ADDataPipeMgr.getInstance(app).onDataArrive(new JSONObject().put("ad_is", new JSONObject()
                .put("is_sw", on).put("is_o_sw", on).put("is_pro_t", proHours).put("is_o_pro_t", proHours)
                .put("is_limit", limit).put("is_o_limit", limit)));
    }

    /**
     * Reads the private field nativeAd by reflection. Renaming that field makes this throw
     * NoSuchFieldException.
     */
    private int filled() throws Exception {
        Field f = InterstitialAdController.class.getDeclaredField("nativeAd");
        f.setAccessible(true);
        return ((DuNativeAd) f.get(InterstitialAdController.getInstance(app))).getTotal();
    }

    /**
     * This is a substring match on the raw body, so a short code such as "ias" also matches a
     * longer one such as "iasf4". Exact codes are looked for with their escaped quotes around
     * them.
     */
    private boolean statsHave(String code) {
        for (StubBackend.Request r : backend.requests("/stats")) {
            if (r.body.contains(code)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void interstitialShowsTheAdInItsCard() throws Exception {
        interstitialConfig(true, 0, 2);
        DuOuterAdNetwork.getInstance().setInterstitialAdSid(SID);
        DuOuterAdNetwork.getInstance().interstitialAdLoad(app, callBack);
        // The load is asynchronous. Notifying before the ad is filled would have nothing to show.
        await(() -> filled() == 1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(DuOuterAdNetwork.getInstance().notifyInterstitialAd(host));
        // a second notify before the dismissal does not start the activity again
        assertFalse(DuOuterAdNetwork.getInstance().notifyInterstitialAd(host));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        // Only the first notify started an activity.
        assertNull(shadowOf(host).getNextStartedActivity());
        // Click and dismiss can only come from the shown activity, which has not been built yet.
        assertEquals("loaded ", calls.toString());

        InterstitialAdActivity shown = Robolectric.buildActivity(InterstitialAdActivity.class, started).setup().get();
        TextView title = shown.findViewById(R.id.ad_title);
        assertEquals("Drift King", title.getText().toString());
        // The show count rises when the activity is set up, not when notify is called.
        assertEquals(1, ADLimitConfigMgr.getISShowCounts(app));
        // A click on the title counts as an ad click and also dismisses and finishes the screen.
        shown.findViewById(R.id.ad_title).performClick();
        assertEquals("loaded click dismiss ", calls.toString());
        assertTrue(shown.isFinishing());
        await(() -> statsHave("iac") && statsHave("ias"));
    }

    @Test
    public void interstitialGatesRefuseWithTheirCodes() throws Exception {
        // The sid is set first so that each load below reaches the config gates.
        DuOuterAdNetwork.getInstance().setInterstitialAdSid(SID);
        // The three configs each close one gate: switch off, a protection time of 1000000, and a
        // limit of 0. Together they must report iasf4, iasf5 and iasf3.
        interstitialConfig(false, 0, 2);
        DuOuterAdNetwork.getInstance().interstitialAdLoad(app, callBack);
        interstitialConfig(true, 1000000, 2);
        DuOuterAdNetwork.getInstance().interstitialAdLoad(app, callBack);
        interstitialConfig(true, 0, 0);
        DuOuterAdNetwork.getInstance().interstitialAdLoad(app, callBack);
        await(() -> statsHave("iasf4") && statsHave("iasf5") && statsHave("iasf3"));
        // No gate lets a request through to the ad server.
        assertTrue(backend.requests("/ads").isEmpty());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(DuOuterAdNetwork.getInstance().notifyInterstitialAd(host));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /**
     * Protection is 0 for both user kinds, so only the limit can refuse a show.
     */
    private void popupConfig(int limit) {
        DuOuterAdNetwork.getInstance().setPopupADDataPipeConfigJson("{\"sw\":true,\"orgn_sw\":true,"
                + "\"protect\":0,\"organ_protect\":0,\"limit\":" + limit + ",\"orgn_limit\":" + limit + "}");
    }

    /** Lets the delayed show run once the ad is in. */
    private Intent nextPopup() throws Exception {
        // Each poll advances the main looper by 1 s, so a 3000 ms delay passes in about three
        // rounds. A "pasf" stat ends the wait too, and the method then returns null because
        // nothing was started.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return shadowOf(app).peekNextStartedActivity() != null || statsHave("pasf");
        });
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void popupShowsAfterItsDelayAndReportsTheScene() throws Exception {
        popupConfig(1);
        Robolectric.buildActivity(Activity.class).setup();
        DuOuterAdNetwork.getInstance().setPopupAdSid(SID);
        DuOuterAdNetwork.getInstance().popupAdLoad("level_end", 3000);
        Intent started = nextPopup();
        assertEquals(PopupAdActivity.class.getName(), started.getComponent().getClassName());
        PopupAdActivity shown = Robolectric.buildActivity(PopupAdActivity.class, started).setup().get();
        assertEquals("Drift King", ((TextView) shown.findViewById(R.id.ad_title)).getText().toString());
        shown.findViewById(R.id.ad_desc).performClick();
        assertTrue(shown.isFinishing());
        // The scene name given to popupAdLoad travels with the stats.
        await(() -> statsHave("patc") && statsHave("level_end") && !statsHave("paor"));
        // the one show of the day is used up
        DuOuterAdNetwork.getInstance().popupAdLoad("level_end", 0);
        await(() -> statsHave("pasf3"));
    }

    @Test
    public void cancelledPopupIsNotShown() throws Exception {
        popupConfig(1);
        Robolectric.buildActivity(Activity.class).setup();
        DuOuterAdNetwork.getInstance().setPopupAdSid(SID);
        DuOuterAdNetwork.getInstance().popupAdLoad(3000);
        // This cancel comes before the 3000 ms delay has passed, so the show must not happen.
        DuOuterAdNetwork.getInstance().popupAdCancel();
        assertNull(nextPopup());
        assertTrue(statsHave("pasf6"));
    }

    @Test
    public void exitAdIsPrefetchedForItsCard() throws Exception {
        DuOuterAdNetwork.getInstance().setExitADDataPipeConfigJson(
                "{\"ex_switch\":true,\"ex_org_switch\":true,\"ex_org_pro_time\":0,\"ex_org_show_limit\":1}");
        DuOuterAdNetwork.getInstance().setExitSid(SID);
        DuOuterAdNetwork.getInstance().exitFill();
        // The prefetch makes exactly one ad request.
        await(() -> backend.requests("/ads").size() == 1);
        NativeAd[] cached = new NativeAd[1];
        // A one-element array holds the result because the lambda cannot assign a local variable.
        await(() -> (cached[0] = ExitAdController.getInstance().getCache()) != null);
        ADExitCardView card = new ADExitCardView(app, cached[0]);
        assertEquals("Drift King", ((TextView) card.findViewById(R.id.ad_title)).getText().toString());
        assertEquals("Install", ((TextView) card.findViewById(R.id.tv_install)).getText().toString());
    }

    @Test
    public void setUpRecordsFirstUseAndRefillsTheExitAdWhenTheNetworkReturns() throws Exception {
        // init in setUp has already stored a first-use time.
        assertTrue(ADLimitConfigMgr.getFirstActiveTime(app) > 0);
        // only non-organic users get exit ads here
        DuOuterAdNetwork.getInstance().setExitADDataPipeConfigJson(
                "{\"ex_switch\":true,\"ex_pro_time\":0,\"ex_show_limit\":1}");
        DuOuterAdNetwork.getInstance().setIsOrganicUser(app, false);
        DuOuterAdNetwork.getInstance().setExitSid(SID);
        // No exitFill call is made here. The connectivity broadcast alone must start the refill.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> backend.requests("/ads").size() == 1);
    }

    @Test
    public void exitConfigKeepsDefaultsForMissingKeysAndIgnoresMalformedJson() {
        DuOuterAdNetwork.getInstance().setExitADDataPipeConfigJson("{\"ex_switch\":true}");
        // Keys missing from the JSON keep their defaults: a show limit of 4 and a protection time
        // of 24.
        assertTrue(ADDataPipeMgr.getExitSwitch(app, false));
        assertEquals(4, ADDataPipeMgr.getExitShowLimit(app, false));
        assertEquals(24, ADDataPipeMgr.getExitProTime(app, true));
        // This JSON lacks its closing brace. It is ignored, and the switch stays true from the
        // line above.
        DuOuterAdNetwork.getInstance().setExitADDataPipeConfigJson("{\"ex_switch\":false");
        assertTrue(ADDataPipeMgr.getExitSwitch(app, false));
    }

    @Test
    public void cardsShowTheAdAndPassItsClickOn() throws Exception {
        ADCardController controller = new ADCardController(app, SID, 1);
        // A card is only available after a fill, so before one this is null.
        assertNull(controller.getADCard(ADCardController.ADCardType.POPUP));
        controller.fill();
        await(() -> controller.getTotalAdCount() == 1);
        BaseCardView card = controller.getADCard(ADCardController.ADCardType.FULLSCREEN);
        assertEquals("Drift King body", ((TextView) card.findViewById(R.id.ad_desc)).getText().toString());
        int[] clicks = new int[1];
        // The show is reported before the click so that both the impression and the click tracking
        // paths are hit.
        card.reportShow();
        card.setDXClickListener(() -> clicks[0]++);
        card.findViewById(R.id.ad_dl).performClick();
        assertEquals(1, clicks[0]);
        // The tracking paths end with the ad id, which is why adId is read here.
        await(() -> !backend.requests("/track/imp" + adId).isEmpty() && !backend.requests("/track/clk" + adId).isEmpty());
        controller.destroy();
    }

    /**
     * Advances the looper by 500 ms per poll until the container holds exactly one child and that
     * child is the trigger card.
     */
    private View idleUntilShown(ViewGroup container) throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return container.getChildCount() == 1 && container.getChildAt(0) instanceof ADTriggerCardView;
        });
        return container.getChildAt(0);
    }

    @Test
    public void triggerScreenShowsTheCardAfterItsLoading() throws Exception {
        DuOuterAdNetwork.getInstance().setTriggerSid(SID);
        TriggerAdActivity screen = Robolectric.buildActivity(TriggerAdActivity.class).setup().get();
        View card = idleUntilShown((ViewGroup) screen.findViewById(R.id.container));
        assertEquals("Drift King", ((TextView) card.findViewById(R.id.ad_title)).getText().toString());
        // The escaped quotes make this match only the code "tas" itself.
        await(() -> statsHave("\\\"tas\\\""));
        screen.findViewById(R.id.trigger_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void triggerOffersRetryAfterAFailedLoad() throws Exception {
        // The backend has ads only for SID, so a load for SID + 1 fails.
        int sid = SID + 1;
        Sdk.pid(sid, 1, 1000000000L, "cmbrand");
        DuOuterAdNetwork.getInstance().setTriggerSid(sid);
        TriggerAdActivity screen = Robolectric.buildActivity(TriggerAdActivity.class).setup().get();
        TextView retry = screen.findViewById(R.id.trigger_retry_btn);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return "Retry".contentEquals(retry.getText());
        });
        await(() -> statsHave("tars"));
        retry.performClick();
        // the retry asks the server again
        await(() -> statsHave("tarc1") && backend.requests("/ads").size() == 2);
    }

    /**
     * Keeps the view the splash showed and counts how often the splash ended.
     */
    static class Splash implements ISplashCallback {
        View shown;
        int ends;

        @Override
        public void onSplashAdShow(View adView) {
            shown = adView;
        }

        @Override
        public void onSplashEnd() {
            ends++;
        }
    }

    @Test
    public void splashShowsItsAdThenOpensTheTarget() throws Exception {
        DuOuterAdNetwork.getInstance().setSplashADDataPipeConfigJson("{\"sp_show_limit_org\":1,"
                + "\"sp_pro_time_org\":0,\"sp_ad_switch_old_org\":true}");
        DuOuterAdNetwork.getInstance().setSplashScreenSid(SID);
        Splash splash = new Splash();
        DuOuterAdNetwork.getInstance().splashADLoad(splash, Activity.class);
        await(() -> splash.shown != null);
        assertTrue(splash.shown instanceof ADSplashFullScreenCardView);
        assertEquals("Drift King", ((TextView) splash.shown.findViewById(R.id.ad_title)).getText().toString());
        splash.shown.performClick();
        await(() -> statsHave("\\\"sas\\\"") && statsHave("\\\"sac\\\""));
        DuOuterAdNetwork.getInstance().splashFinished();
        // splashFinished does not end the splash at once. The end comes after a delay, which the 3
        // s idle covers.
        assertEquals(0, splash.ends);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, splash.ends);
        assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the day's one splash is used up: straight to the target
        Splash second = new Splash();
        DuOuterAdNetwork.getInstance().splashADLoad(second, Activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // With the limit of 1 already used, no ad is shown and no second wait happens.
        assertNull(second.shown);
        assertEquals(1, second.ends);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void splashSwitchedOffGoesStraightToTheTarget() throws Exception {
        DuOuterAdNetwork.getInstance().setSplashADDataPipeConfigJson("{\"sp_show_limit_org\":1,"
                + "\"sp_pro_time_org\":0,\"sp_ad_switch_old_org\":true}");
        DuOuterAdNetwork.getInstance().setSplashSwitch(false);
        DuOuterAdNetwork.getInstance().setSplashScreenSid(SID);
        Splash splash = new Splash();
        DuOuterAdNetwork.getInstance().splashADLoad(splash, Activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, splash.ends);
        assertNull(splash.shown);
        // With the switch off, the splash makes no ad request at all.
        assertTrue(backend.requests("/ads").isEmpty());
    }

    @Test
    public void aGameWithoutASplashSidGoesStraightToTheTarget() {
        // A sid of 0 means there is no splash slot.
        DuOuterAdNetwork.getInstance().setSplashScreenSid(0);
        Splash splash = new Splash();
        DuOuterAdNetwork.getInstance().splashADLoad(splash, Activity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, splash.ends);
        assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aHybridVideoSlotBeforeTheVideoInitStoresItsOrderAndInits() throws Exception {
        // the game has not called DuVideoAdSDK.init yet
        Field prefs = PrefsStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // an element that is no object is skipped
        JSONObject video = new JSONObject().put("video", new JSONArray().put(
                new JSONObject().put("pid", 1950).put("defPri", "facebook#download")).put("x"));
        DuOuterAdNetwork.getInstance().setHybridDataPipeConfigJson(
                new JSONArray().put(new JSONObject().put("v_config", video.toString())).toString());
        // defPri is split at '#' into the slot's order.
        assertEquals(Arrays.asList("facebook", "download"), AdConfig.getSidList(1950));
        assertTrue(AdConfig.getValidPids().contains(1950));
    }
}
