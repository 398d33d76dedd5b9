package com.duapps.ad.video;

import static com.duapps.ad.Sdk.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.duapps.ad.AdError;
import com.duapps.ad.Sdk;
import com.duapps.ad.cache.AdConfig;
import com.duapps.ad.cache.DownloadManager;
import com.duapps.ad.cache.VideoTextureView;
import com.duapps.ad.cache.VungleAdsManager;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    private Application app;
    private StubBackend backend;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Volatile because the listener sets these on whatever thread reports, and the test reads them
     * after waiting.
     */
    private volatile AdResult result;
    private volatile AdError error;

    private final DuVideoAdListener listener = new DuVideoAdListener() {
        @Override
        public void onAdStart() {
            events.add("start");
        }

        @Override
        public void onAdPlayable() {
            events.add("playable");
        }

        @Override
        public void onAdEnd(AdResult adResult) {
            result = adResult;
            events.add("end");
        }

        @Override
        public void onAdError(AdError adError) {
            error = adError;
            events.add("error");
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = Sdk.backend();
        // normal permissions are granted when the app is installed
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private DuVideoAd slot(int sid, JSONObject ids, String channel) throws Exception {
        // Each call runs init again with a config that holds only this pid. ids.put also writes
        // the pid into the caller's object.
        DuVideoAdSDK.init(app, new JSONObject().put("video", new JSONArray().put(ids.put("pid", sid))).toString());
        DuVideoAd ad = DuVideoAdsManager.getVideoAd(app, sid);
        // A single channel, so that channel's fill alone decides the outcome.
        ad.setRainbowPriority(Arrays.asList(channel));
        ad.setListener(listener);
        return ad;
    }

    /** Loads, plays and ends one ad of the slot; the fill says it is clicked. */
    private void playsWithReward(DuVideoAd ad, Activity activity) throws Exception {
        ad.load();
        await(() -> events.contains("playable"));
        assertTrue(ad.isAdPlayable());
        ad.playAd(activity);
        await(() -> events.contains("end"));
        assertTrue(events.contains("start"));
        // Only a successful view is checked here; tests check the click themselves, since the
        // unity fill sets none.
        assertTrue(result.isSuccessfulView());
    }

    @Test
    public void initStoresTheIdsAndOpensTheCache() throws Exception {
        // ut_gid sits in the pid's entry but is read back without a pid.
        DuVideoAdSDK.init(app, "{\"video\":[{\"pid\":901,\"fbid\":\"fb-901\",\"amid\":\"am-901\",\"ut_gid\":\"g1\"}]}");
        assertEquals("fb-901", AdConfig.getFbid(901));
        assertEquals("am-901", AdConfig.getAmid(901));
        assertEquals("g1", AdConfig.getUtGid());
        // The cache is opened after init returns, so the field is awaited rather than read at
        // once.
        await(() -> DownloadManager.getInstance().cache != null);
        assertTrue(AdConfig.getValidPids().contains(901));
    }

    @Test
    public void facebookRewardedVideo() throws Exception {
        DuVideoAd ad = slot(902, new JSONObject().put("fbid", "fbv"), "facebook");
        // The fill is keyed by channel and by the configured id; each entry describes how one
        // stubbed ad behaves.
        backend.setFill("fbvideo", "fbv", new JSONArray().put(new JSONObject().put("click", true)));
        playsWithReward(ad, Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(result.isCallToActionClicked());
    }

    @Test
    public void admobRewardedVideo() throws Exception {
        DuVideoAd ad = slot(903, new JSONObject().put("amid", "amv"), "admobv");
        backend.setFill("admobv", "amv", new JSONArray().put(new JSONObject().put("click", true)));
        playsWithReward(ad, Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(result.isCallToActionClicked());
    }

    @Test
    public void appLovinRewardedVideo() throws Exception {
        DuVideoAd ad = slot(904, new JSONObject().put("applovin_zone_id", "alz"), "applovinvideo");
        backend.setFill("applovin", "alz", new JSONArray().put(new JSONObject().put("click", true).put("reward", 25)));
        playsWithReward(ad, Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(result.isCallToActionClicked());
        // The fill's reward of 25 comes back as the string "25" in the result's extras.
        assertEquals("25", result.getExtras().getString("amount"));
    }

    @Test
    public void intowowRewardedVideo() throws Exception {
        DuVideoAd ad = slot(905, new JSONObject().put("intowow_id", "itw"), "intowow");
        backend.setFill("intowow", "itw", new JSONArray().put(new JSONObject().put("click", true)));
        playsWithReward(ad, Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(result.isCallToActionClicked());
    }

    @Test
    public void unityRewardedVideo() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The unity fill is keyed by the game id; its placement matches ut_pid.
        DuVideoAd ad = slot(906, new JSONObject().put("ut_gid", "game1").put("ut_pid", "rewardedVideo"), "unity");
        backend.setFill("unity", "game1", new JSONArray().put(new JSONObject().put("placement", "rewardedVideo")));
        playsWithReward(ad, activity);
    }

    @Test
    public void vungleRewardedVideo() throws Exception {
        DuVideoAd ad = slot(907, new JSONObject().put("vg_app_id", "vapp").put("vg_pid", "VPL1"), "vungle");
        backend.setFill("vungle", "VPL1", new JSONArray().put(new JSONObject().put("click", true)));
        playsWithReward(ad, Robolectric.buildActivity(Activity.class).setup().get());
        assertTrue(result.isCallToActionClicked());
    }

    @Test
    public void aFailedVungleInitIsTriedAgainByTheNextLoad() throws Exception {
        // the SDK's init has not run yet in this process
        for (String flag : new String[] {"initialized", "ready"}) {
            // Static flags are reset by name, so the init path runs even after earlier tests
            // started the SDK. A renamed field fails here.
            Field field = VungleAdsManager.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        DuVideoAd ad = slot(911, new JSONObject().put("vg_pid", "VPL2"), "vungle");
        // An empty fill entry gives an ad without a click.
        backend.setFill("vungle", "VPL2", new JSONArray().put(new JSONObject()));
        ad.load();
        shadowOf(Looper.getMainLooper()).idle();
        // Without vg_app_id the init fails and nothing becomes playable.
        assertFalse(ad.isAdPlayable());
        // the init failed without the app id; the next load, with it, starts the SDK
        slot(911, new JSONObject().put("vg_app_id", "vapp").put("vg_pid", "VPL2"), "vungle");
        playsWithReward(ad, Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void ironSourceRewardedVideo() throws Exception {
        DuVideoAd ad = slot(908, new JSONObject().put("ironsource_appkey", "isk").put("ironsource_id", "Home"), "ironsource");
        backend.setFill("ironsourcevideo", "isk", new JSONArray().put(new JSONObject().put("click", true)));
        ad.load();
        // IronSource starts on the next activity the app creates
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        await(() -> events.contains("playable"));
        ad.playAd(activity.get());
        await(() -> events.contains("end"));
        assertTrue(result.isSuccessfulView());
        assertTrue(result.isCallToActionClicked());
    }

    @Test
    public void houseVideoDownloadsAndPlaysInTheSdksPlayer() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // 60000 bytes is accepted, while the 1000-byte file in aHouseVideoTooSmallIsNotPlayable is
        // refused.
        byte[] video = new byte[60000];
        backend.setFile("/video/v1.mp4", "video/mp4", video);
        backend.setFile("/video/v2.mp4", "video/mp4", video);
        // Only the first ad sets keyMillis.
        backend.setAds(910, new JSONArray().put(Sdk.ad(9101, "House", "com.house", backend.baseUrl())
                .put("videoUrl", backend.baseUrl() + "/video/v1.mp4").put("keyMillis", 3000))
                .put(Sdk.ad(9102, "House 2", "com.house2", backend.baseUrl())
                .put("videoUrl", backend.baseUrl() + "/video/v2.mp4")));
        DuVideoAd ad = slot(910, new JSONObject(), "download");
        ad.load();
        await(() -> events.contains("playable"));
        // Exactly one request: the ad is playable once the first video is in, before the second is
        // fetched.
        assertEquals(1, backend.requests("/video/v1.mp4").size());
        // the next ad's video follows once the first is in
        await(() -> backend.requests("/video/v2.mp4").size() == 1);
        assertTrue(ad.isAdPlayable());

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ad.playAd(game);
        // playAd only starts the activity; Robolectric does not create it, so the player is built
        // from the started intent.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(VideoFullScreenActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoFullScreenActivity> player = Robolectric.buildActivity(VideoFullScreenActivity.class, intent).setup();
        await(() -> events.contains("start"));
        // closing before the end ends the ad without the reward
        player.pause().stop().destroy();
        await(() -> events.contains("end"));
        assertTrue(!result.isSuccessfulView());
        // At least one stats event follows the ad's end.
        await(() -> backend.requests("/stats").size() > 0);
    }

    @Test
    public void theSdksPlayerOutlivesAnErrorAnEarlyStartAndABadSource() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri uri = Uri.parse("http://127.0.0.1/house.mp4");
        // Registers the uri with a 1000 ms duration and no preparation delay, so preparing
        // completes when the looper runs.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoTextureView view = new VideoTextureView(activity);
        view.setSurfaceTexture(new SurfaceTexture(0));
        // Read by name; a renamed field fails the test here.
        Field player = VideoTextureView.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);

        // a start while the player prepares waits for it
        view.setup(uri);
        MediaPlayer mp = (MediaPlayer) player.get(view);
        // ASSERT makes a call in the wrong state throw, so a start before prepare fails the test
        // instead of being ignored.
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        view.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mp.isPlaying());

        // the player's error releases it
        shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertNull(player.get(view));

        // a source that cannot be set lets the reused player go
        view.setup(uri);
        mp = (MediaPlayer) player.get(view);
        shadowOf(mp).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // unknown.mp4 has no registered media info, so setting it as the source fails on the
        // reused player.
        view.setup(Uri.parse("http://127.0.0.1/unknown.mp4"));
        assertNull(player.get(view));
    }

    @Test
    public void theSlotsOrderChoosesTheAdShown() throws Exception {
        // The channel given here is replaced by the order set on the next line.
        DuVideoAd ad = slot(911, new JSONObject().put("fbid", "fb911").put("amid", "am911"), "facebook");
        ad.setRainbowPriority(Arrays.asList("admobv", "facebook"));
        backend.setFill("fbvideo", "fb911", new JSONArray().put(new JSONObject().put("click", true)));
        backend.setFill("admobv", "am911", new JSONArray().put(new JSONObject()));
        ad.load();
        // the second channel starts 2 s after the first
        await(() -> {
            // Each pass moves fake time 500 ms, so the second channel, started 2 s in, begins
            // after about four passes.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            // Both channels are cached before playing, so the order, not which ad arrived first,
            // chooses the ad.
            return com.duapps.ad.cache.VideoCacheManager.getInstance().getCachedCount(911, "facebook") == 1
                    && com.duapps.ad.cache.VideoCacheManager.getInstance().getCachedCount(911, "admobv") == 1;
        });
        ad.playAd(Robolectric.buildActivity(Activity.class).setup().get());
        await(() -> events.contains("end"));
        // AdMob comes first in the order; its fill is not clicked
        assertTrue(!result.isCallToActionClicked());
    }

    @Test
    public void aHouseVideoTooSmallIsNotPlayable() throws Exception {
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        backend.setFile("/video/small.mp4", "video/mp4", new byte[1000]);
        backend.setAds(912, new JSONArray().put(Sdk.ad(9121, "Small", "com.small", backend.baseUrl())
                .put("videoUrl", backend.baseUrl() + "/video/small.mp4")));
        DuVideoAd ad = slot(912, new JSONObject(), "download");
        ad.load();
        // refused once, retried once
        await(() -> backend.requests("/video/small.mp4").size() == 2);
        // Gives a late playable event time to arrive before asserting that none came.
        Thread.sleep(200);
        assertTrue(!ad.isAdPlayable());
        assertTrue(!events.contains("playable"));
    }

    @Test
    public void aRefusedDownloadIsFetchedOnceServed() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        // Opened directly, since no init runs in this test.
        manager.init(app, ".ducache/.video");
        String url = backend.baseUrl() + "/video/late.mp4";
        // Served as JSON rather than video, so the first download is refused.
        backend.setFile("/video/late.mp4", "application/json", "{}".getBytes("UTF-8"));
        final List<Object> heard = Collections.synchronizedList(new ArrayList<Object>());
        DownloadManager.DownloadCallback callback = new DownloadManager.DownloadCallback() {
            @Override
            public void onError(Object e) {
                heard.add("error");
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(String key, int fileLength, boolean hit) {
                heard.add(fileLength);
            }
        };
        manager.download(url, callback);
        await(() -> heard.size() == 1);
        // Same URL, now with video content; the refusal was not kept, so the second download
        // fetches again.
        backend.setFile("/video/late.mp4", "video/mp4", new byte[60000]);
        manager.download(url, callback);
        await(() -> heard.size() == 2);
        // onComplete reports the file length, here 60000 bytes.
        assertEquals(Arrays.asList("error", 60000), heard);
        assertEquals(2, backend.requests("/video/late.mp4").size());
    }

    @Test
    public void aSlotWithoutFillFails() throws Exception {
        DuVideoAd ad = slot(909, new JSONObject().put("fbid", "none"), "facebook");
        ad.load();
        await(() -> events.contains("error"));
        assertEquals(1001, error.getErrorCode());
        // Playing with no ad loaded reports an error again, this time the NO_FILL constant itself.
        ad.playAd(app);
        assertSame(AdError.NO_FILL, error);
    }
}
