package com.daldato.outerads;

import static com.duapps.ad.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.daldato.outerads.ad.notification.NotificationAdController;
import com.daldato.outerads.utils.Utils;
import com.duapps.ad.Sdk;
import com.duapps.ad.stub.StubBackend;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAdSDK;
import com.duapps.ad.video.DuVideoAdsManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NotificationAdTest {
    /**
     * Serves as both the video sid and the notification id that posted() reads back.
     */
    private static final int SID = 930;

    private Application app;
    private StubBackend backend;
    private NotificationManager manager;
    private volatile AdResult result;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Sdk.backend();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // These singletons keep state between tests, so they are reset for a fresh start.
        Sdk.resetSingletons(DuOuterAdNetwork.class, NotificationAdController.class, ADDataPipeMgr.class);
        // earlier tests' activities never paused
        Field pages = Utils.class.getDeclaredField("pageCount");
        // pageCount is a private static counter, so it can only be reset through reflection.
        pages.setAccessible(true);
        ((AtomicInteger) pages.get(null)).set(0);
        DuVideoAdSDK.init(app, new JSONObject().put("video", new JSONArray()
                .put(new JSONObject().put("pid", SID).put("fbid", "fbn"))).toString());
        // Only the facebook channel is tried, so the stub's fbvideo fill decides the outcome.
        DuVideoAdsManager.getVideoAd(app, SID).setRainbowPriority(Arrays.asList("facebook"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Each row's url and image point here, so loading the picture succeeds.
        backend.setFile("/img/pic", "image/png", png.toByteArray());
        DuOuterAdNetwork.getInstance().init(app);
        // the first half hour after the first start is quiet
        app.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE).edit()
                .putLong("first_active_time", System.currentTimeMillis() - 3600000L).commit();
        DuOuterAdNetwork.getInstance().setNotificationSid(SID);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private void config(int probability, String... titles) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < titles.length; i++) {
            rows.put(new JSONObject().put("id", i + 1).put("title", titles[i]).put("desc", titles[i] + " now")
                    .put("url", backend.baseUrl() + "/img/pic").put("image", backend.baseUrl() + "/img/pic"));
        }
        // no_exit_time 0 removes the quiet time after leaving the app. The tests treat
        // no_probability 100 as always posting and 0 as never posting.
        DuOuterAdNetwork.getInstance().setNotificationADDataPipeConfigJson(new JSONObject().put("no_user_type", 1)
                .put("no_interval_time", 1).put("no_exit_time", 0).put("no_probability", probability)
                .put("no_ui_type", 2).put("no_data", rows.toString()).toString());
    }

    private Notification posted() throws Exception {
        // The notification is posted off the test thread, so this polls until it appears.
        await(() -> shadowOf(manager).size() == 1);
        return shadowOf(manager).getNotification(SID);
    }

    @Test
    public void unlockPostsTheNotificationAndItsTapPlaysTheVideo() throws Exception {
        config(100, "Free coins");
        backend.setFill("fbvideo", "fbn", new JSONArray().put(new JSONObject().put("click", true)));
        // Unlocking the screen is what triggers the notification.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Notification notification = posted();
        assertEquals("Free coins", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("game", notification.getChannelId());

        NotificationAdController.getInstance(app).setCallback(r -> result = r);
        Robolectric.buildActivity(Activity.class).setup();
        notification.contentIntent.send();
        await(() -> result != null);
        assertTrue(result.isSuccessfulView());
        // The stats upload may come after the result, so it is awaited on its own.
        await(() -> statsHave("noc") && statsHave("nos"));
    }

    @Test
    public void rowsAreTakenInTurn() throws Exception {
        config(100, "First", "Second");
        // Two fills, one for each row.
        backend.setFill("fbvideo", "fbn", new JSONArray().put(new JSONObject()).put(new JSONObject()));
        NotificationAdController.getInstance(app).loadNotifyAd();
        assertEquals("First", posted().extras.getString(Notification.EXTRA_TITLE));
        manager.cancelAll();
        // within the interval (at least an hour) nothing more is posted
        NotificationAdController.getInstance(app).loadNotifyAd();
        // The sleep gives a refused load time to post anything, so the zero count is meaningful.
        Thread.sleep(300);
        assertEquals(0, shadowOf(manager).size());
        // Moves the last show two hours back, past the interval.
        app.getSharedPreferences("outer_ads_limit_config", Context.MODE_PRIVATE).edit()
                .putLong("no_show_time", System.currentTimeMillis() - 2 * 3600000L).commit();
        NotificationAdController.getInstance(app).loadNotifyAd();
        assertEquals("Second", posted().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void gatesKeepTheNotificationBack() throws Exception {
        config(0, "Never");
        // Probability 0 posts nothing.
        NotificationAdController.getInstance(app).loadNotifyAd();
        // just left the app: the config keeps a quiet time after an exit
        config(100, "Never");
        // Pausing an activity records an exit just now, which no_exit_time 30 then covers.
        Robolectric.buildActivity(Activity.class).setup().pause();
        DuOuterAdNetwork.getInstance().setNotificationADDataPipeConfigJson(
                "{\"no_user_type\":1,\"no_exit_time\":30,\"no_probability\":100}");
        NotificationAdController.getInstance(app).loadNotifyAd();
        // With notifications disabled for the app, nothing is posted.
        shadowOf(manager).setNotificationsEnabled(false);
        config(100, "Never");
        NotificationAdController.getInstance(app).loadNotifyAd();
        Thread.sleep(300);
        assertEquals(0, shadowOf(manager).size());
        // None of the held-back attempts may report stats.
        assertTrue(backend.requests("/stats").isEmpty());
    }

    private boolean statsHave(String key) {
        List<StubBackend.Request> stats = backend.requests("/stats");
        for (StubBackend.Request r : stats) {
            // The stats body carries JSON as an escaped string, so a key appears as \"key\".
            if (r.body.contains("\\\"" + key + "\\\"")) {
                return true;
            }
        }
        return false;
    }
}
