package com.daldato.outerads;

import static com.duapps.ad.Sdk.ad;
import static com.duapps.ad.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.outerads.ad.interstitial.InterstitialAdActivity;
import com.daldato.outerads.ad.interstitial.InterstitialAdController;
import com.daldato.outerads.ad.interstitial.OnAdCallBack;
import com.daldato.outerads.ad.popup.PopupAdController;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.Sdk;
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

@RunWith(RobolectricTestRunner.class)
public class OuterAdsTest {
    private static final int SID = 1901;

    private Application app;
    private StubBackend backend;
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
        // the singletons keep the first test's application
        for (Class<?> c : new Class<?>[]{DuOuterAdNetwork.class, InterstitialAdController.class,
                PopupAdController.class, ADDataPipeMgr.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        DuOuterAdNetwork.getInstance().init(app);
        Sdk.pid(SID, 1, 1000000000L, "cmbrand");
        backend.setAds(SID, new JSONArray().put(ad(41, "Drift King", "com.drift.king", backend.baseUrl())));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void interstitialConfig(boolean on, int proHours, int limit) throws Exception {
        ADDataPipeMgr.getInstance(app).onDataArrive(new JSONObject().put("ad_is", new JSONObject()
                .put("is_sw", on).put("is_o_sw", on).put("is_pro_t", proHours).put("is_o_pro_t", proHours)
                .put("is_limit", limit).put("is_o_limit", limit)));
    }

    private int filled() throws Exception {
        Field f = InterstitialAdController.class.getDeclaredField("nativeAd");
        f.setAccessible(true);
        return ((DuNativeAd) f.get(InterstitialAdController.getInstance(app))).getTotal();
    }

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
        await(() -> filled() == 1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(DuOuterAdNetwork.getInstance().notifyInterstitialAd(host));
        // a second notify before the dismissal does not start the activity again
        assertFalse(DuOuterAdNetwork.getInstance().notifyInterstitialAd(host));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("loaded ", calls.toString());

        InterstitialAdActivity shown = Robolectric.buildActivity(InterstitialAdActivity.class, started).setup().get();
        TextView title = shown.findViewById(R.id.ad_title);
        assertEquals("Drift King", title.getText().toString());
        assertEquals(1, ADLimitConfigMgr.getISShowCounts(app));
        shown.findViewById(R.id.ad_title).performClick();
        assertEquals("loaded click dismiss ", calls.toString());
        assertTrue(shown.isFinishing());
        await(() -> statsHave("iac") && statsHave("ias"));
    }

    @Test
    public void interstitialGatesRefuseWithTheirCodes() throws Exception {
        DuOuterAdNetwork.getInstance().setInterstitialAdSid(SID);
        interstitialConfig(false, 0, 2);
        DuOuterAdNetwork.getInstance().interstitialAdLoad(app, callBack);
        interstitialConfig(true, 1000000, 2);
        DuOuterAdNetwork.getInstance().interstitialAdLoad(app, callBack);
        interstitialConfig(true, 0, 0);
        DuOuterAdNetwork.getInstance().interstitialAdLoad(app, callBack);
        await(() -> statsHave("iasf4") && statsHave("iasf5") && statsHave("iasf3"));
        assertTrue(backend.requests("/ads").isEmpty());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(DuOuterAdNetwork.getInstance().notifyInterstitialAd(host));
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
