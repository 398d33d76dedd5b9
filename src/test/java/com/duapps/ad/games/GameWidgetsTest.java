package com.duapps.ad.games;

import static com.duapps.ad.Sdk.ad;
import static com.duapps.ad.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.duapps.ad.Sdk;
import com.duapps.ad.stub.StubBackend;
import com.global.carloop.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameWidgetsTest {
    private static final int SID = 333;

    private Activity activity;
    private StubBackend backend;
    /**
     * Synchronized so that listener calls from other threads and the test's reads do not race.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final ExitSceneAd.ExitSceneAdListener listener = new ExitSceneAd.ExitSceneAdListener() {
        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFail(int errorCode) {
            events.add("fail " + errorCode);
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdPresent() {
            events.add("present");
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onExit() {
            events.add("exit");
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        backend = Sdk.backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Matches the text anywhere in a stats body, unlike Sdk.stats, which matches only the escaped
     * "key" field.
     */
    private int stats(String key) {
        int n = 0;
        for (StubBackend.Request r : backend.requests("/stats")) {
            if (r.body.contains(key)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void exitDialogShowsTheAdAndExits() throws Exception {
        // Cache size 2, and a timeout so long that only a missing fill can end the load.
        Sdk.pid(SID, 2, 1000000000L, "cmbrand");
        // Ad ids 301 and 302 are kept apart from other test classes, since shown ads stay filtered
        // for the process.
        backend.setAds(SID, new JSONArray().put(ad(301, "Next Race", "com.next.race", backend.baseUrl())));
        ExitSceneAd exit = new ExitSceneAd(activity, SID);
        exit.setAdListener(listener);
        exit.load();
        await(() -> events.contains("loaded"));
        exit.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("present"));
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("Next Race", ((TextView) content.findViewById(R.id.ad_title)).getText().toString());

        content.findViewById(R.id.media_layout).performClick();
        assertTrue(events.contains("clicked"));
        content.findViewById(R.id.exit).performClick();
        // idleFor also runs callbacks posted with a delay of up to 100 ms, which idle() would
        // leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(events.contains("dismissed"));
        assertTrue(events.contains("exit"));
        // One exit press gives two game_exit_yes events; stats reach the stub from another thread,
        // hence the wait.
        await(() -> stats("game_exit_yes") == 2);
    }

    @Test
    public void exitDialogWithoutAdCancels() throws Exception {
        Sdk.pid(SID, 2, 1000000000L, "cmbrand");
        // No load() call here: the failure below is heard without one, so creating the ad starts
        // the first load.
        ExitSceneAd exit = new ExitSceneAd(activity, SID);
        exit.setAdListener(listener);
        // no fill: the first timeout is retried once, the second one fails the load
        await(() -> events.contains("fail 3000"));
        // One /ads request per try: the first one and its single retry.
        assertEquals(2, backend.requests("/ads").size());
        // an ad without a cover is refused
        backend.setAds(SID, new JSONArray().put(ad(302, "No cover", "com.no.cover", backend.baseUrl()).put("coverImageUrl", "")));
        exit.load();
        await(() -> events.contains("fail 1001"));

        // With no ad the dialog still shows, with its media area hidden.
        exit.show();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.media_layout).getVisibility());
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertTrue(events.contains("cancel"));
        assertTrue(!popup.isShowing());
    }

    @Test
    public void loadingViewShowsEachState() {
        // The layout's root must inflate as a LoadingView, or this cast fails.
        LoadingView view = (LoadingView) LayoutInflater.from(activity).inflate(R.layout.duapps_ad_offer_wall_apps_layout, null);
        TextView tip = (TextView) view.findViewById(R.id.duapps_ad_offer_wall_loading_tip_tv);
        // States 1 to 3 set the loading, retry and fail texts; state 0 hides the view.
        view.setLoadingState(1);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(activity.getString(R.string.duapps_ad_offer_wall_loading), tip.getText().toString());
        // Only the loading state is checked for a running animation.
        assertNotNull(view.findViewById(R.id.duapps_ad_offer_wall_loading_iv).getAnimation());
        view.setLoadingState(2);
        assertEquals(activity.getString(R.string.duapps_ad_offer_wall_retry), tip.getText().toString());
        view.setLoadingState(3);
        assertEquals(activity.getString(R.string.duapps_ad_offer_wall_fail), tip.getText().toString());
        view.setLoadingState(0);
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void pullUpFooterShowsEachOption() {
        // The layout's root must inflate as a PullUpForMore, or this cast fails.
        PullUpForMore footer = (PullUpForMore) LayoutInflater.from(activity).inflate(R.layout.duapps_ad_offer_wall_load_more_footer, null);
        TextView tip = (TextView) footer.findViewById(R.id.duapps_ad_offer_wall_more_footer_tip);
        View progress = footer.findViewById(R.id.duapps_ad_offer_wall_more_footer_pb);
        footer.setFooterViewOptions(1);
        assertEquals(activity.getString(R.string.duapps_ad_offer_wall_footer_loading), tip.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());
        footer.setFooterViewOptions(0);
        assertEquals(activity.getString(R.string.duapps_ad_offer_wall_pull_refresh), tip.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        footer.setFooterViewOptions(3);
        assertEquals(activity.getString(R.string.duapps_ad_offer_wall_footer_end), tip.getText().toString());
        // Option 4 shows the same end text as option 3.
        footer.setFooterViewOptions(4);
        assertEquals(activity.getString(R.string.duapps_ad_offer_wall_footer_end), tip.getText().toString());
    }
}
