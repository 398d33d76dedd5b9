package com.duapps.ad.video;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duapps.ad.cache.AdCacheRegistry;
import com.duapps.ad.cache.CachedAd;
import com.duapps.ad.cache.DownloadManager;
import com.duapps.ad.cache.NetworkEventHub;
import com.duapps.ad.cache.PlayerState;
import com.duapps.ad.cache.PositionListener;
import com.duapps.ad.cache.SkipCountdownView;
import com.duapps.ad.cache.StateChangeListener;
import com.duapps.ad.cache.VideoTextureView;

import java.io.File;

/**
 * Plays a downloaded house video ad full screen. The close mark counts down to when the video may
 * be skipped (at once when watching is not forced); the call to action is the ad's click. It
 * tells the video channel through the event hub: 65281+sid "RAC" shown, "RVS" started, "RVE"
 * watched to the end, "RVC" clicked, "RAD" closed; 1048563+sid carries the play data for the
 * video stats (RVS, PKP at each quarter, RVE, RVCC click, RVR closed early).
 */
public class VideoFullScreenActivity extends Activity {
    private CachedAd ad;
    private VideoTextureView player;
    private SkipCountdownView closeView;
    private boolean forceWatching;
    private boolean mute;
    private boolean started;
    private boolean completed;
    private int quarters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 means no orientation was passed, so the activity's default is kept.
        int orientation = getIntent().getIntExtra("predefinedOrientation", -1);
        if (orientation != -1) {
            setRequestedOrientation(orientation);
        }
        ad = AdCacheRegistry.getInstance().channels.get(getIntent().getStringExtra("adData"));
        File video = ad == null ? null : DownloadManager.getInstance().getCachedFile(ad.extra);
        // With no ad or no downloaded file there is nothing to play. Finishing here leaves player
        // null, so onDestroy sends neither RVR nor RAD, and RAC is never sent.
        if (video == null) {
            finish();
            return;
        }
        // Watching is forced unless the intent turns it off.
        forceWatching = getIntent().getBooleanExtra("FORCE_WATCHING", true);
        mute = getIntent().getBooleanExtra("MUTE_DEFAULT", false);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        player = new VideoTextureView(this);
        root.addView(player, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
        closeView = new SkipCountdownView(this);
        // 48dp in pixels; the close mark is 96 by 48 dp and the button padding comes from the same
        // size.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        root.addView(closeView, new FrameLayout.LayoutParams(size * 2, size, Gravity.TOP | Gravity.END));
        closeView.setSkip(!forceWatching);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is allowed after the end, when skipping is free, or once the countdown
                // has activated the mark.
                if (completed || !forceWatching || closeView.isActivated()) {
                    finish();
                }
            }
        });
        TextView cta = new TextView(this);
        cta.setText(ad.callToAction);
        cta.setTextColor(Color.WHITE);
        cta.setBackgroundColor(0xFF1E88E5);
        cta.setPadding(size / 3, size / 6, size / 3, size / 6);
        root.addView(cta, new FrameLayout.LayoutParams(-2, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // One click is reported twice: RVC to the channel and RVCC to the video stats.
        ad.hookClickCallback(cta, new CachedAd.ClickListener() {
            @Override
            public void onClick() {
                send("RVC");
                play("RVCC");
            }
        });
        setContentView(root);

        player.setVideoStateChangeListener(new StateChangeListener() {
            @Override
            public void onStateChanged(PlayerState state, PlayerState targetState) {
                // The flags keep RVS and RVE to one each, even if the player reports a state
                // again.
                if (state == PlayerState.STARTED && !started) {
                    started = true;
                    send("RVS");
                    play("RVS");
                } else if (state == PlayerState.PLAYBACK_COMPLETED && !completed) {
                    completed = true;
                    ad.mediaType = CachedAd.AdState.COMPLETED;
                    send("RVE");
                    play("RVE");
                    closeView.setSkip(true);
                }
            }
        });
        player.setPositionCallback(new PositionListener() {
            @Override
            public void onPositionChanged(final int position, final int duration) {
                // onPosition touches views, so it is moved onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPosition(position, duration);
                    }
                });
            }
        });
        player.setRequestedVolume(mute ? 0f : 1f);
        player.setup(Uri.fromFile(video));
        player.start();
        send("RAC");
    }

    private void onPosition(int position, int duration) {
        if (duration <= 0) {
            return;
        }
        // For example, 7500 of 10000 ms gives quarter 3.
        int quarter = position * 4 / duration;
        // Catches up on quarters skipped between callbacks, one PKP each. It stops at 3, so no PKP
        // is sent for 4/4; the end is left to RVE.
        while (quarters < quarter && quarters < 3) {
            quarters++;
            NetworkEventHub.NetworkEventData data = data();
            data.ratio = quarters / 4f;
            data.code = position;
            data.level = duration;
            NetworkEventHub.instance.notifyObservers(1048563 + ad.slot, "PKP", data);
        }
        // keyMillis is the time before skipping is allowed. For example, 5000 - 3200 leaves 1800
        // ms, shown as 2 s. Rounding up keeps 1 ms left showing as 1.
        int left = Math.max(0, ad.keyMillis - position);
        closeView.setProgress(position * 100 / duration, (left + 999) / 1000);
        // Once the countdown reaches zero, the mark stays activated and skippable.
        if (left == 0) {
            closeView.setActivated(true);
            closeView.setSkip(true);
        }
    }

    private NetworkEventHub.NetworkEventData data() {
        return new NetworkEventHub.NetworkEventData(true, mute, ad);
    }

    private void send(String action) {
        NetworkEventHub.instance.notifyObservers(65281 + ad.slot, action, ad);
    }

    private void play(String action) {
        NetworkEventHub.instance.notifyObservers(1048563 + ad.slot, action, data());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a started, unfinished video is resumed. Before the first STARTED, the start() in
        // onCreate stands.
        if (player != null && started && !completed) {
            player.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // player is null only when onCreate finished early.
        if (player != null) {
            player.releasePlayer();
            // RVR marks a close before the end; RAD is sent either way.
            if (!completed) {
                play("RVR");
            }
            send("RAD");
        }
    }
}
