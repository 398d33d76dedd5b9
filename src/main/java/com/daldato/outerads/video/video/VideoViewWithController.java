/*
 * Combines VideoView with a cover image, a play/pause button, a seek bar and a mute button from
 * one inflated layout. startPlay either starts the stored URL through VideoView.play or resumes a
 * started one; when the surface is not ready yet it sets a pending flag, and the surface-created
 * callback retries. Playback starts muted through the music stream, and a volume-change broadcast
 * receiver unmutes it. Completion and player release return the controls to their idle look and
 * clear the playing and mute state, and the video view is resized to fit inside this layout once
 * the video is prepared.
 */
package com.daldato.outerads.video.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.daldato.common.toolbox.R;
import com.daldato.outerads.ad.base.ImageLoaderHelper;
import com.duapps.ad.AdmobChannel;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class VideoViewWithController extends FrameLayout {

    /**
     * Shown over the video while idle; hidden once play() succeeds.
     */
    protected ImageView coverView;

    protected View muteButton;

    protected SeekBar progressBar;

    protected ImageView playButton;

    protected VideoView videoView;

    private OnVideoViewCallback callback;

    /**
     * Created on first use and registered only while this view keeps the stream muted.
     */
    private MyVolumeReceiver volumeReceiver;

    private String videoUrl;

    /**
     * True from a successful start until the player is released; pausing leaves it true, so
     * startPlay then resumes instead of restarting.
     */
    private boolean playing = false;

    /**
     * Set when play() was refused, for example before the surface exists; onSurfaceCreate retries
     * then.
     */
    private boolean pendingPlay = false;

    /**
     * Prevents a second registration and an unregister of a receiver that is not registered, which
     * the framework rejects with an exception.
     */
    private boolean receiverRegistered = false;

    /**
     * True only when this view actually muted the stream.
     */
    private boolean muted = false;

    public VideoViewWithController(final Context context) {
        super(context);

        init();
    }

    public VideoViewWithController(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public VideoViewWithController(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        inflateLayout();
        bindListeners();
    }

    private class MyVolumeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 音量发生变化时取消静音
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                setMute(false);
            }
        }

    }

    // 注册音量变化监听
    private void registerVolumeReceiver() {
        // Registration and unregistration both use the application context, so the pair matches
        // across calls.
        Context context = getContext().getApplicationContext();
        if ((context != null) && !receiverRegistered) {
            if (volumeReceiver == null) {
                volumeReceiver = new MyVolumeReceiver();
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            context.registerReceiver(volumeReceiver, filter);
            receiverRegistered = true;
        }
    }

    // 注销音量变化监听
    private void unregisterVolumeReceiver() {
        Context context = getContext().getApplicationContext();
        if ((context != null) && receiverRegistered) {
            if (volumeReceiver != null) {
                context.unregisterReceiver(volumeReceiver);
            }
            receiverRegistered = false;
        }
    }

    /**
     * Muting applies only while playing and not already muted, though the button shows muted
     * anyway; unmuting always unregisters the receiver and unmutes the stream, even if this view
     * never muted it.
     */
    private void setMute(boolean isMute) {
        if ((videoView != null) && (muteButton != null)) {
            if (isMute) {
                if (!muted) {
                    muteButton.setSelected(isMute);
                    if (playing) {
                        videoView.setMute(getContext(), isMute);
                        registerVolumeReceiver();
                        muted = true;
                    }
                }
            } else {
                unregisterVolumeReceiver();
                // 更改按钮图标
                muteButton.setSelected(isMute);
                videoView.setMute(getContext(), isMute);
                muted = false;
            }
        }
    }

    protected void inflateLayout() {
        // Inflating with this view as the root attaches the controls directly to it.
        LayoutInflater.from(getContext()).inflate(R.layout.outer_grid_video_controller, this);
        ViewGroup videoContainer = (ViewGroup) findViewById(R.id.video_container);
        // 动态创建videoView，初始尺寸为1x1，准备完毕后再调整
        videoView = new VideoView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(1, 1);
        videoContainer.addView(videoView, params);

        coverView = (ImageView) findViewById(R.id.video_cover);
        muteButton = findViewById(R.id.video_mute);
        progressBar = (SeekBar) findViewById(R.id.video_seekBar);
        // Disabled until a video starts, so the user cannot seek an idle player.
        progressBar.setEnabled(false);
        playButton = (ImageView) findViewById(R.id.play_or_pause);
    }

    /**
     * 为VideoView，VideoViewWithController中需要绑定的元素绑定listener
     */
    private void bindListeners() {
        // 视频播放过程中的进度条控制
        videoView.setOnPlayProgress(new VideoView.OnPlayProgress() {

            @Override
            public void onProgress(long pos) {
                // Positions are in milliseconds, matching the maximum set from the duration in
                // onPrepared.
                progressBar.setProgress((int) pos);
            }

        });
        // VideoView视频准备完毕回调
        videoView.setOnMediaPreparedListener(new VideoView.OnMediaPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                progressBar.setMax(mediaPlayer.getDuration());
                int containerWidth = getWidth();
                int containerHeight = getHeight();
                // 正在播放的信息
                int videoWidth = mediaPlayer.getVideoWidth();
                int videoHeight = mediaPlayer.getVideoHeight();

                int targetWidth = containerWidth;
                int targetHeight = containerHeight;

                // centerInside 策略：按较小的缩放比例适配container
                if (containerHeight < videoHeight * ((float) containerWidth / videoWidth)) {
                    // videoView为container的高度，以此推出videoView的宽度
                    targetWidth = (int) (videoWidth * ((float) containerHeight / videoHeight));
                } else {
                    // videoView为container的宽度，以此推出videoView的高度
                    targetHeight = (int) (videoHeight * ((float) containerWidth / videoWidth));
                }
                // The existing params are changed in place and a layout is requested, so the 1x1
                // placeholder grows to the target size.
                android.view.ViewGroup.LayoutParams params = videoView.getLayoutParams();
                params.width = targetWidth;
                params.height = targetHeight;
                videoView.requestLayout();
            }
        });

        // VideoView视频播放完毕回调
        videoView.setOnCompletionListener(new VideoView.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Only the UI changes go through runOnUiThread; the release and unmute below run
                // directly. With a callback set, the cover stays hidden and the caller decides
                // what to show.
                AdmobChannel.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onVideoCompleted();
                        } else {
                            coverView.setVisibility(View.VISIBLE);
                        }
                        playButton.setVisibility(View.VISIBLE);
                        playButton.setSelected(false);
                        progressBar.setProgress(0);
                        progressBar.setEnabled(false);
                    }

                });
                // Releasing fires onVideoRelease, which clears playing, so the next startPlay
                // calls play() instead of resume().
                videoView.releaseMediaPlayer();
                setMute(false);
            }
        });

        // VideoView被释放
        videoView.setOnVideoReleasedListener(new VideoView.OnVideoPlayerReleasedListener() {

            @Override
            public void onVideoRelease() {
                // Runs on every release, including surface destruction with auto release and
                // detaching from the window.
                AdmobChannel.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (callback == null) {
                            coverView.setVisibility(View.VISIBLE);
                        }
                        playButton.setVisibility(View.VISIBLE);
                        playButton.setSelected(false);
                        progressBar.setProgress(0);
                        progressBar.setEnabled(false);
                    }

                });
                playing = false;
                setMute(false);
            }
        });

        videoView.setOnSurfaceCreateListener(new VideoView.OnSurfaceCreateListener() {

            @Override
            public void onSurfaceCreate() {
                if (playButton != null) {
                    // startPlay leaves the button INVISIBLE only when play() fails, so this
                    // together with pendingPlay means an earlier start is still waiting for a
                    // surface.
                    if ((playButton.getVisibility() == View.INVISIBLE) && pendingPlay) {
                        // 恢复播放
                        startPlay();
                    }
                }
            }
        });

        muteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A selected button means muted, so a click toggles.
                if (muteButton.isSelected()) {
                    setMute(false);
                } else {
                    setMute(true);
                }
            }

        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The seek is applied only when the user lets go of the thumb, not on every change;
            // playback's own progress updates do not move it.
            private int seekProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting from the current progress means a tap without dragging seeks to where
                // playback already is.
                seekProgress = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // VideoView ignores the seek while the player is idle.
                videoView.seekTo(seekProgress);
            }

        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A selected button means playing, so a click pauses; otherwise it starts or
                // resumes.
                if (playButton.isSelected()) {
                    pausePlay();
                } else {
                    startPlay();
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (videoView != null) {
            // Releasing here also resets the controls through onVideoRelease.
            videoView.releaseMediaPlayer();
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Each time the window becomes visible, playback starts or resumes without a tap.
        if ((visibility == View.VISIBLE) && (videoView != null)) {
            startPlay();
        }
    }

    /**
     * playing stays true, so the next startPlay resumes from the same position; the mute state is
     * left as it is.
     */
    public void pausePlay() {
        playButton.setVisibility(View.VISIBLE);
        playButton.setSelected(false);
        videoView.pause();
    }

    public void setOnVideoViewCallback(OnVideoViewCallback callback) {
        this.callback = callback;
    }

    public void setVideoCover(String url) {
        // Only a successful load changes the cover, cropped to fill it; cancel, failure and start
        // are ignored.
        ImageLoaderHelper.getInstance(getContext().getApplicationContext()).loadImage(url, ImageLoaderHelper.getDefaultOptions(),
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        coverView.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                });
    }

    /**
     * Only stores the URL and clears playing; the current video keeps running until startPlay
     * calls play(), which resets the player for the new URL.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        playing = false;
    }

    public void startPlay() {
        if (!playing) {
            // Hidden first, so the button stays INVISIBLE if play() fails, which onSurfaceCreate
            // checks.
            playButton.setVisibility(View.INVISIBLE);
            if (videoView.play(videoUrl)) {
                coverView.setVisibility(View.INVISIBLE);
                playButton.setSelected(true);
                playButton.setVisibility(View.VISIBLE);
                // playing is set before setMute(true) because muting applies only while playing.
                playing = true;
                progressBar.setEnabled(true);
                setMute(true);
                pendingPlay = false;
            } else {
                pendingPlay = true;
            }
        } else {
            // Already started: the controls are restored and resume() is called, which does
            // nothing if the video is already playing.
            coverView.setVisibility(View.INVISIBLE);
            playButton.setVisibility(View.VISIBLE);
            playButton.setSelected(true);
            progressBar.setEnabled(true);
            videoView.resume();
        }
    }

    /**
     * When set, completion is reported here and the cover is not shown again.
     */
    public interface OnVideoViewCallback {

        void onVideoCompleted();

    }

}
