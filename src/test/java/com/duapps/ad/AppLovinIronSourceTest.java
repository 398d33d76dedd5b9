package com.duapps.ad;

import static com.duapps.ad.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.duapps.ad.entity.strategy.NativeAd;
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
import org.robolectric.android.controller.ActivityController;


/**
 * The slot's channels and their fill come from the Sdk.pid settings and from backend.setFill.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLovinIronSourceTest {
    private static final int SID = 555;
    private static final long LONG = 1000000000L;

    private Application app;
    private StubBackend backend;
    /**
     * The recorder keeps the last error so that a failed load can be checked.
     */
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

    @Test
    public void appLovinInterstitialShowsWhenItsViewIsRegistered() throws Exception {
        Sdk.pid(SID, 1, LONG, "alis").put("applovin_zone_ids", new JSONArray().put("zone1"));
        // Because the fill entry has click set, the ad is clicked while it shows.
        backend.setFill("applovin", "zone1", new JSONArray().put(new JSONObject().put("click", true)));
        NativeAd ad = Sdk.load(app, SID, listener);
        assertEquals(16, ad.getAdChannelType());
        assertEquals("[displayed, click, dismissed]", Sdk.showAndRecord(ad, app).toString());
        await(() -> Sdk.stats(backend, "show") == 1 && Sdk.stats(backend, "click") == 1 && Sdk.stats(backend, "close") == 1 && Sdk.stats(backend, "load") >= 1);
    }

    @Test
    public void appLovinWithoutZoneLoadsByDefaultSizeAndFailsWithoutFill() throws Exception {
        Sdk.pid(SID, 1, LONG, "alis");
        // With no zone id and no fill, the load returns null and reports TIME_OUT_ERROR.
        assertNull(Sdk.load(app, SID, listener));
        assertSame(AdError.TIME_OUT_ERROR, listener.error);
        await(() -> backend.requests("/stats").size() > 0 && Sdk.stats(backend, "load") == 1);
    }

    @Test
    public void ironSourceInterstitialShowsOnTheForegroundActivity() throws Exception {
        // IronSource shows on the activity in front, so one is set up first.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        Sdk.pid(SID, 1, LONG, "isis").put("is_app_key", "key1").put("is_placements", new JSONArray().put("Level_End"));
        backend.setFill("ironsource", "key1", new JSONArray().put(new JSONObject().put("click", true)));
        NativeAd ad = Sdk.load(app, SID, listener);
        assertEquals(27, ad.getAdChannelType());
        assertEquals("[displayed, click, dismissed]", Sdk.showAndRecord(ad, app).toString());
        await(() -> Sdk.stats(backend, "show") == 1 && Sdk.stats(backend, "show_result") == 1 && Sdk.stats(backend, "click") == 1 && Sdk.stats(backend, "close") == 1);
        activity.pause().stop().destroy();
    }

    @Test
    public void ironSourceFailsWithoutAppKeyOrForegroundActivity() throws Exception {
        Sdk.pid(SID, 1, LONG, "isis").put("is_placements", new JSONArray().put("Level_End"));
        // Without is_app_key, the load fails.
        assertNull(Sdk.load(app, SID, listener));
        assertSame(AdError.TIME_OUT_ERROR, listener.error);

        // with an app key but no activity in front: the slot hands on to its next channel
        listener.error = null;
        // The slot lists ironsource before applovin. Since no activity is in front, ironsource
        // cannot show, and the applovin channel type is expected.
        Sdk.pid(SID + 1, 1, LONG, "isis", "alis").put("is_app_key", "key1")
                .put("applovin_zone_ids", new JSONArray().put("zone2"));
        backend.setFill("ironsource", "key1", new JSONArray().put(new JSONObject()));
        backend.setFill("applovin", "zone2", new JSONArray().put(new JSONObject()));
        assertEquals(16, Sdk.load(app, SID + 1, listener).getAdChannelType());
    }
}
