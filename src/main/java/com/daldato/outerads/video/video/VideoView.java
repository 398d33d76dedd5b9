/*
 * Wraps an Android MediaPlayer in a SurfaceView that plays one video URL at a time. play() needs
 * the surface to exist; it builds or resets the player, attaches the surface and prepares
 * asynchronously. The prepared callback then applies looping and calls resume(), which seeks to
 * any saved position and starts playback. surfaceDestroyed saves the position and may release the
 * player, so the next play() of the same URL continues from there. While playing, a Handler
 * reports the position about every 200 ms, and player events are forwarded to optional listeners.
 */
package com.daldato.outerads.video.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.duapps.ad.base.LogHelper;

import java.io.IOException;

/*
 * 封装视频播放的view<br>
 * 实现方式：采用Android提供的MediaPlayer框架<br>
 */

@SuppressWarnings("deprecation")
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "VideoView";
    private MediaPlayer mediaPlayer;
    private String videoUrl;
    private float videoWidth;
    private float videoHeight;
    // 缓冲更新回调
    private OnBufferingUpdateListener bufferingUpdateListener;
    // 播放完毕回调
    private OnCompletionListener completionListener;
    private OnMediaPreparedListener mediaPreparedListener;
    // 播放过程中出错回调
    private OnErrorOcurredListener errorListener;
    // 跳转消息回调
    private OnSeekCompleteListener seekCompleteListener;
    // 播放进度更新回调
    private OnPlayProgress playProgressListener;
    // 播放器被释放消息回调
    private OnVideoPlayerReleasedListener playerReleasedListener;
    // 视频尺寸变化回调
    private OnVideoSizeChanged videoSizeListener;
    private OnSurfaceCreateListener surfaceCreateListener;
    private OnTexureViewDestroyListener textureViewDestroyListener;
    /**
     * Created during construction, so its messages run on the looper of the thread that creates
     * the view.
     */
    private ProgressHandler progressHandler = new ProgressHandler();
    /**
     * idle after creation, reset or release, prepare once preparation finishes, then playing or
     * pause; pause(), resume() and seekTo() do nothing while idle.
     */
    private MediaPlayerState playerState = MediaPlayerState.idle;
    /**
     * Milliseconds to seek to on the next resume(); saved when the surface is destroyed, cleared
     * once applied or when a different URL is played.
     */
    private int seekPosition;
    /**
     * Applied to the player only in onPrepared, so a change affects the next preparation.
     */
    private boolean looping = false;
    /**
     * When true, surfaceDestroyed releases the player, and a later play() creates a new one.
     */
    private boolean autoRelease = true;
    /**
     * Set by the surface callbacks; play() starts nothing until it is true.
     */
    private boolean surfaceReady = false;
    private boolean pendingFlag = false;

    public VideoView(Context context) {
        super(context);
        registerSurfaceCallback();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerSurfaceCallback();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerSurfaceCallback();
    }

    private void registerSurfaceCallback() {
        // Registering this view as the holder callback is what lets surfaceCreated mark the
        // surface ready for play().
        getHolder().addCallback(this);
    }

    /**
     * Creates the player only once and wires each MediaPlayer event to its listener field; the
     * fields are read when the event fires, so listeners set later still take effect.
     */
    private void initMediaPlayer() {
        LogHelper.d(TAG, "initMediaPlayer()");
        if (mediaPlayer == null) {
            mediaPlayer = new android.media.MediaPlayer();
            playerState = MediaPlayerState.idle;
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    LogHelper.d(TAG, "onVideoSizeChanged() width=" + width + " height=" + height);
                    if (null != videoSizeListener) {
                        videoSizeListener.onVideoSizeChanged(mp, width, height);
                    }
                    videoWidth = width;
                    videoHeight = height;
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (null != mediaPreparedListener) {
                        mediaPreparedListener.onPrepared(mp);
                    }
                    LogHelper.d(TAG, "setOnPreparedListener onPrepared()");
                    // The external listener runs first, then the state moves to prepare and
                    // resume() starts playback, so the listener sees the player before it starts.
                    playerState = MediaPlayerState.prepare;
                    mediaPlayer.setLooping(looping);
                    resume();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (completionListener != null) {
                        completionListener.onCompletion(mp);
                    }
                }
            });

            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (null != seekCompleteListener) {
                        seekCompleteListener.onSeekComplete(mp);
                    }
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    LogHelper.d(TAG, "缓冲：" + percent + "%");
                    if (null != bufferingUpdateListener) {
                        bufferingUpdateListener.onBufferingUpdate(percent);
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // With no listener or a false return, MediaPlayer goes on to call the
                    // completion listener, as the framework does for unhandled errors.
                    return errorListener != null ? errorListener.onError(mp, what, extra) : false;
                }
            });
        }
    }

    /**
     * 安排进度更新时间
     */
    private void scheduleProgressUpdate() {
        // Sends the first progress message 200 ms later, and ProgressHandler reschedules it from
        // then on; nothing is scheduled if no progress listener is set when playback starts.
        if ((playProgressListener != null) && (progressHandler != null)) {
            Message msg = progressHandler.obtainMessage(1);
            progressHandler.sendMessageDelayed(msg, 200);
        }
    }

    private void cancelProgressUpdate() {
        if (progressHandler != null) {
            // Removes pending progress messages so reports stop at once on pause.
            progressHandler.removeMessages(1);
        }
    }

    public boolean isPlaying() {
        return (mediaPlayer != null) && mediaPlayer.isPlaying();
    }

    /**
     * 暂停播放
     */
    public boolean pause() {
        // Returns true only when a prepared player was actually playing and has been paused; the
        // position stays in the player, not in seekPosition.
        boolean paused = false;
        if ((mediaPlayer != null) && mediaPlayer.isPlaying() && (playerState != MediaPlayerState.idle)) {
            mediaPlayer.pause();
            playerState = MediaPlayerState.pause;
            cancelProgressUpdate();
            paused = true;
        }
        return paused;
    }

    /**
     * 播放新视频<br>
     * 采用准备异步的方法准备播放视频，surface未就绪时不播放
     *
     * @param newVideoUrl
     */
    public boolean play(final String newVideoUrl) {
        // Returns true once preparation has started, not when playback begins. It returns false
        // for an empty URL, before the surface exists (the URL is still stored) and when setting
        // the source fails.
        LogHelper.d(TAG, "play()");
        boolean played = false;

        if (TextUtils.isEmpty(newVideoUrl)) {
            return played;
        } else {
            // A position saved for another video does not apply to this one.
            if (!newVideoUrl.equals(videoUrl)) {
                seekPosition = 0;
            }
            videoUrl = newVideoUrl;
        }

        if (!surfaceReady) {
            return played;
        }

        Uri uri = Uri.parse(videoUrl);
        if (mediaPlayer == null) {
            initMediaPlayer();
        } else {
            // An existing player is paused, stopped and reset to idle before the new source is
            // set, so the same player object is reused.
            pause();
            mediaPlayer.stop();
            mediaPlayer.reset();
            playerState = MediaPlayerState.idle;
        }
        // The surface is attached before preparation, so decoded frames have somewhere to go.
        mediaPlayer.setDisplay(getHolder());

        try {
            mediaPlayer.setDataSource(getContext(), uri);
            // prepareAsync returns at once; playback starts from onPrepared, and failures during
            // preparation arrive through the error listener instead of these catch blocks.
            mediaPlayer.prepareAsync();
            played = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return played;
    }

    /**
     * 释放资源
     */
    public void releaseMediaPlayer() {
        // Releases and drops the player, so the next play() builds a new one; the release listener
        // fires only if a player existed. seekPosition and videoUrl are kept.
        LogHelper.d(TAG, "releaseMediaPlayer()");
        if (mediaPlayer != null) {
            pause();
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playerState = MediaPlayerState.idle;
            if (null != playerReleasedListener) {
                playerReleasedListener.onVideoRelease();
            }
        }
    }

    /**
     * 从暂停或准备完毕状态开始播放<br>
     * 如有保存的播放位置，先跳转到该位置
     *
     * @return false：播放器未初始化、已在播放或处于idle状态 true：开始播放
     */
    public boolean resume() {
        boolean resumed = false;

        // Only a prepared or paused player that is not already playing starts. Example: the
        // surface is destroyed at 12000 ms and the same URL is played again; onPrepared calls
        // this, which seeks to 12000 and clears it, so later resumes do not jump back.
        if ((mediaPlayer != null) && !mediaPlayer.isPlaying() && (playerState != MediaPlayerState.idle)) {
            if (seekPosition > 0) {
                mediaPlayer.seekTo(seekPosition);
                seekPosition = 0;
            }

            mediaPlayer.start();
            playerState = MediaPlayerState.playing;
            scheduleProgressUpdate();
            LogHelper.d(TAG, "resume() MediaPlayerState.playing");
            resumed = true;
        }
        return resumed;
    }

    /**
     * 跳转到特定进度<br>
     * 当播放器未创建或处于idle状态时无效
     *
     * @param position
     */
    public void seekTo(int position) {
        // Ignored while idle, which includes the gap between play() and onPrepared, so a seek made
        // in that gap has no effect.
        if ((mediaPlayer != null) && (playerState != MediaPlayerState.idle)) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * 控制surface销毁时是否自动回收播放器
     *
     * @param auto
     */
    public void setAutoReleaseMediaPlayer(boolean auto) {
        autoRelease = auto;
    }

    /**
     * 单次或循环播放<br>
     * 该方法应该在视频播放之前运行
     *
     * @param loop
     */
    public void setLooping(boolean loop) {
        looping = loop;
    }

    /**
     * 设置音乐流静音
     *
     * @param context
     * @param isMute
     */
    public void setMute(Context context, boolean isMute) {
        if (context != null) {
            // Mutes or unmutes the device's music stream through AudioManager, so it affects all
            // playback on that stream, not only this player; failures are only printed.
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                try {
                    audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMute);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    /**
     * 播放完毕回调
     *
     * @param listener
     */
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorOcurredListener(OnErrorOcurredListener listener) {
        errorListener = listener;
    }

    /**
     * 异步准备完毕回调
     *
     * @param listener
     */
    public void setOnMediaPreparedListener(OnMediaPreparedListener listener) {
        mediaPreparedListener = listener;
    }

    /**
     * 播放过程中回调<br>
     * 每200ms回调一次
     *
     * @param listener
     */
    public void setOnPlayProgress(OnPlayProgress listener) {
        playProgressListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    /**
     * surface 就绪回调函数
     *
     * @param listener
     */
    public void setOnSurfaceCreateListener(OnSurfaceCreateListener listener) {
        surfaceCreateListener = listener;
    }

    /**
     * surface销毁回调函数
     *
     * @param listener
     */
    public void setOnTexureViewDestroyListener(OnTexureViewDestroyListener listener) {
        textureViewDestroyListener = listener;
    }

    public void setOnVideoReleasedListener(OnVideoPlayerReleasedListener listener) {
        playerReleasedListener = listener;
    }

    /**
     * 视频尺寸改变回调
     *
     * @param listener
     */
    public void setOnVideoSizeChanged(OnVideoSizeChanged listener) {
        videoSizeListener = listener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Size changes are only logged; the display is not touched.
        LogHelper.d(TAG, "surfaceChanged() width=" + width + " height=" + height);
    }

    /**
     * holder中的surface可被使用<br>
     * 通过回调方法可以监控surface的重建<br>
     *
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only flags readiness and notifies; playback is not started here, so a caller has to call
        // play() again, which the create listener allows.
        surfaceReady = true;

        if (null != surfaceCreateListener) {
            surfaceCreateListener.onSurfaceCreate();
        }
    }

    /**
     * surface被销毁时记录播放位置，并按设置释放播放器
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Read before any release, so the position survives it.
            seekPosition = mediaPlayer.getCurrentPosition();
        }

        // 自动释放播放器
        if (autoRelease) {
            // The URL is kept, so the saved position applies when the same video plays again.
            releaseMediaPlayer();
        }

        if (textureViewDestroyListener != null) {
            textureViewDestroyListener.onDestory();
        }
        // Later play() calls return false until a new surface is created.
        surfaceReady = false;
    }

    public interface OnBufferingUpdateListener {

        /**
         * 开始缓冲当前播放的视频流
         *
         * @param percent
         */
        void onBufferingUpdate(int percent);

    }

    public interface OnCompletionListener {

        /**
         * 播放到最后
         *
         * @param mp
         */
        void onCompletion(MediaPlayer mp);

    }

    public interface OnErrorOcurredListener {

        /**
         * 当播放出错时回调<br>
         * what ,详细参考系统值 extra，详细参考系统值 <br>
         *
         * @param mp
         * @param what
         * @param extra
         * @return
         */
        boolean onError(MediaPlayer mp, int what, int extra);

    }

    public enum MediaPlayerState {
        /**
         * idle, prepare, playing and pause, in the order a normal playback passes through them.
         */
        idle, prepare, playing, pause
    }

    public interface OnMediaPreparedListener {

        /**
         * 异步播放准备完毕回调
         *
         * @param mp
         */
        void onPrepared(MediaPlayer mp);

    }

    public interface OnPlayProgress {

        /***
         * 播放过程中回调<br>
         * 每200ms回调一次
         *
         * @param pos
         */
        void onProgress(long pos);

    }

    public interface OnSeekCompleteListener {

        /**
         * 播放器跳转定位消息
         *
         * @param mp
         */
        void onSeekComplete(MediaPlayer mp);

    }

    public interface OnSurfaceCreateListener {

        /**
         * surface创建完毕回调
         */
        void onSurfaceCreate();

    }

    public interface OnTexureViewDestroyListener {

        /**
         * surface被销毁后回调
         */
        void onDestory();

    }

    public interface OnVideoPlayerReleasedListener {

        /**
         * 播放器被释放后回调
         */
        void onVideoRelease();

    }

    public interface OnVideoSizeChanged {

        /***
         * 视频尺寸改变时会触发
         *
         * @param mp
         * @param videoWidth
         * @param videoHeight
         */
        void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight);

    }

    /**
     * Reports the position only while the player is playing and the state is playing, rescheduling
     * itself each time; once either check fails the chain ends until resume() schedules it again.
     */
    private class ProgressHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    if ((mediaPlayer != null) && mediaPlayer.isPlaying() && (playerState == MediaPlayerState.playing)) {
                        if (null != playProgressListener) {
                            playProgressListener.onProgress(mediaPlayer.getCurrentPosition());
                        }
                        // A fresh message is obtained because the one being handled is recycled
                        // after handleMessage returns.
                        msg = obtainMessage(1);
                        sendMessageDelayed(msg, 200);
                    }
                }
                    break;

                default:
                    break;
            }
        }
    }
}
