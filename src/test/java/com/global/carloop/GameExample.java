package com.global.carloop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stub.StubBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric boots the app from its manifest as Android would, then this plays the
 * game's part (the game itself is Unity's and is not rebuilt) against the stand-in backend and
 * prints what the SDK gives back.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * The sid both setAds and the DuNativeAd below use; the two must match or the ad list the
     * backend serves stays empty for this slot.
     */
    private static final int PID = 10001;

    /**
     * Lets the test start as a plain program: the exit code is 0 only when the test passed.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(GameExample.class).wasSuccessful() ? 0 : 1);
    }

    /**
     * Polls at most 1000 times, 10 ms apart (about ten seconds), and returns without failing if
     * done never turns true, so the lines after it then see the unfinished state.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            // Work posted to the main looper runs only when the test idles it here.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started: " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        System.out.println("config pids: native " + DuAdNetwork.getConfig().getJSONArray("native").getJSONObject(0).getInt("pid"));

        StubBackend backend = StubBackend.start(0);
        // Set before fill(), because the request counts printed at the end are read from this
        // backend.
        DuAdNetwork.setBaseUrl(backend.baseUrl());
        System.out.println("backend: " + backend.baseUrl());
        // Only ad 1 carries impression and click tracking URLs on this backend; the wait for
        // /track/clk1 relies on ad 1 being the ad shown.
        backend.setAds(PID, new JSONArray()
                .put(new JSONObject().put("id", 1).put("title", "Drift King").put("body", "Race the city at night")
                        .put("callToAction", "Install").put("pkgName", "com.example.drift")
                        .put("url", "https://play.example/drift")
                        .put("impressionUrls", new JSONArray().put(backend.baseUrl() + "/track/imp1"))
                        .put("clickUrls", new JSONArray().put(backend.baseUrl() + "/track/clk1")))
                .put(new JSONObject().put("id", 2).put("title", "Truck Loop").put("body", "Deliver on time")
                        .put("callToAction", "Play").put("pkgName", "com.example.truck")
                        .put("url", "https://play.example/truck")));

        // The game preloads its native slot when a level starts, and shows the ad at the end.
        final DuNativeAd nativeAd = new DuNativeAd(app, PID);
        nativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd ad) {
                NativeAd data = ad.getDuAdData();
                System.out.println("native ad: \"" + data.getAdTitle() + "\" - " + data.getAdBody()
                        + " [" + data.getAdCallToAction() + "]");
            }

            @Override
            public void onError(DuNativeAd ad, AdError error) {
                System.out.println("native ad error: " + error.getErrorMessage());
            }

            @Override
            public void onClick(DuNativeAd ad) {
                System.out.println("native ad clicked");
            }
        });
        nativeAd.fill();
        waitFor(() -> nativeAd.getTotal() > 0);
        System.out.println("preloaded: " + nativeAd.getTotal());
        nativeAd.load();
        waitFor(() -> nativeAd.getDuAdData() != null);

        TextView card = new TextView(app);
        nativeAd.registerViewForInteraction(card);
        card.performClick();
        // Null when the click started no activity, printed as "null".
        Intent opened = shadowOf(app).getNextStartedActivity();
        System.out.println("opened: " + (opened == null ? null : opened.getDataString()));
        // The click tracking hit can arrive after performClick returns, so wait for it before
        // counting requests.
        waitFor(() -> backend.requests("/track/clk1").size() > 0);
        System.out.println("server saw: " + backend.requests("/ads").size() + " ad requests, "
                + backend.requests("/stats").size() + " stats events, "
                + backend.requests("/track").size() + " tracking hits");
        backend.stop();
    }
}
