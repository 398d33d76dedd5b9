/*
 * Plays one video on a TextureView through a MediaPlayer. It tracks both the player's current
 * state and the state the caller asked for, and reports each change with both values to a
 * StateChangeListener. setup builds or reuses the player, sets the source, registers this view for
 * the player's callbacks and prepares asynchronously. Playback then begins from onPrepared or
 * onSurfaceTextureAvailable, whichever finds the other side ready. start resumes from the saved
 * position and runs a timer that reports position and duration to the PositionListener.
 * releasePlayer saves the position and frees the player, so a later start rebuilds it from the
 * stored URI.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放器
 */
public class VideoTextureView extends TextureView implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer
        .OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer
        .OnPreparedListener, TextureView.SurfaceTextureListener, MediaPlayer.OnVideoSizeChangedListener,
        android.widget.MediaController.MediaPlayerControl, MediaPlayer.OnSeekCompleteListener {
    private static final String TAG = VideoTextureView.class.getSimpleName();
    /**
     * Drawn from Random in the range 0 to 9999999, so two views can end up with the same id.
     */
    private final String uniqueId;
    /**
     * Null until setup succeeds and again after releasePlayer or a failed setup; start uses null
     * as the cue to run setup.
     */
    MediaPlayer mediaPlayer;
    private Surface surface;
    private View anchorView;
    private MediaController mediaController;
    private Uri uri;
    /**
     * Position-report timer created by start; cancelTimer clears it, and completion and release
     * call cancelTimer.
     */
    private Timer timer;
    /**
     * Report period in milliseconds; the first report comes after a fifth of it, 200 ms.
     */
    private long updateInterval;
    /**
     * state is what the player is doing, while targetState is what the caller asked for;
     * onPrepared and onSurfaceTextureAvailable start playback only when targetState is STARTED.
     */
    private PlayerState state;
    private PlayerState targetState;
    /**
     * Position in ms to resume from. seekTo stores it while the player cannot seek, and
     * releasePlayer saves the current position into it. start applies it, onSeekComplete and
     * onCompletion clear it, and onPrepared resets it when it lies at or past the end.
     */
    private int seekPosition;
    /**
     * Taken from the player, so 0 until the size is known; onMeasure keeps the view's aspect ratio
     * only while both are positive.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Requested volume for both channels; stored even without a player, and onPrepared applies it
     * once preparation ends.
     */
    private float volume;
    /**
     * Read in onPrepared, so it must be set before preparation finishes for a MediaController to
     * be built.
     */
    private boolean fullScreen;
    private int lastPosition;
    private boolean controlsLocked;
    PositionListener positionCallback;
    private long initialBufferTime;
    private StateChangeListener stateListener;
    /**
     * Created in setup only for non-asset sources and released with the player; captureFrame
     * returns null whenever it is absent.
     */
    private MediaMetadataRetriever retriever;

    public VideoTextureView(Context context) {
        super(context);
        uniqueId = String.valueOf(new Random().nextInt(10000000));
        updateInterval = 1000L;
        state = PlayerState.IDLE;
        targetState = PlayerState.IDLE;
        seekPosition = 0;
        videoWidth = 0;
        videoHeight = 0;
        volume = 0.0F;
        fullScreen = false;
        lastPosition = 0;
        controlsLocked = false;
    }

    /**
     * The states in which the player accepts a seek; seekTo stores the target instead while in any
     * other state.
     */
    private boolean isInPlaybackState() {
        return (state == PlayerState.PREPARED) || (state == PlayerState.STARTED) || (state == PlayerState.PAUSED )|| (state == PlayerState.PLAYBACK_COMPLETED);
    }

    /**
     * Notifies only on an actual change, so setting the current state again is silent.
     */
    private void setVideoState(PlayerState newState) {
        if (newState != state) {
            state = newState;
            if (stateListener != null) {
                stateListener.onStateChanged(state, targetState);
            }
        }
    }

    /**
     * False only while preparing; IDLE and ERROR still pass, but pause itself does nothing without
     * a player.
     */
    public boolean canPause() {
        return state != PlayerState.PREPARING;
    }

    public boolean canSeekBackward() {
        return true;
    }

    public boolean canSeekForward() {
        return true;
    }

    /**
     * 创建视频帧的截屏
     *
     * @param timeUs 帧的时间（微秒）
     * @param option 取帧选项
     * @return Bitmap
     */
    public final Bitmap captureFrame(int timeUs, int option) {
        // timeUs is widened to long microseconds for getFrameAtTime, and option is passed through
        // as given.
        Bitmap bitmap = null;
        if (retriever != null) {
            "get frame at ----> ".concat(String.valueOf(timeUs));
            AdConfig.debugLog();
            bitmap = retriever.getFrameAtTime(timeUs, option);
        }
        return bitmap;
    }

    public final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            // purge drops the cancelled tasks; the timer task itself calls this method when
            // playback reaches the end.
            timer.purge();
            timer = null;
        }
    }

    public int getAudioSessionId() {
        int i = 0;
        if (mediaPlayer != null) {
            i = mediaPlayer.getAudioSessionId();
        }
        return i;
    }

    public int getBufferPercentage() {
        return 0;
    }

    public int getCurrentPosition() {
        // Returns 0 without a player, which a caller cannot tell apart from a real position of 0;
        // getDuration does the same.
        int i = 0;
        if (mediaPlayer != null) {
            i = mediaPlayer.getCurrentPosition();
        }
        return i;
    }

    public int getDuration() {
        int i = 0;
        if (mediaPlayer != null) {
            i = mediaPlayer.getDuration();
        }
        return i;
    }

    public long getInitialBufferTime() {
        return initialBufferTime;
    }

    public PlayerState getState() {
        return state;
    }

    public PlayerState getTargetState() {
        return targetState;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public Uri getUri() {
        return uri;
    }

    public View getView() {
        return this;
    }

    public float getVolume() {
        return volume;
    }

    public boolean isPlaying() {
        boolean result = false;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) return true;
        }
        return result;
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        "onBufferingUpdate : ".concat(String.valueOf(percent));
        AdConfig.debugLog();
    }

    /**
     * Completion stops position reports before the state changes. seekTo(0) sends nothing, since
     * only targets above 0 are passed to the player, and clearing seekPosition stops the next
     * start from jumping to an old saved position.
     */
    public void onCompletion(MediaPlayer mp) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        cancelTimer();
        setVideoState(PlayerState.PLAYBACK_COMPLETED);
        seekTo(0);
        seekPosition = 0;
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        // releasePlayer sees ERROR and skips its position read and stop, then ends in IDLE, so the
        // listener hears ERROR followed by IDLE. Returning true tells MediaPlayer the error was
        // handled, so onCompletion is not called.
        setVideoState(PlayerState.ERROR);
        releasePlayer();
        return true;
    }

    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // Buffering start and end move the state between BUFFERING and STARTED; rendering
            // start is only logged.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                "--MEDIA_INFO_BUFFERING_START-->".concat(String.valueOf(extra));
                AdConfig.debugLog();
                setVideoState(PlayerState.BUFFERING);
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                "--MEDIA_INFO_VIDEO_RENDERING_START-->".concat(String.valueOf(extra));
                AdConfig.debugLog();
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                "--MEDIA_INFO_BUFFERING_END-->".concat(String.valueOf(extra));
                AdConfig.debugLog();
                setVideoState(PlayerState.STARTED);
                break;
        }
        return false;
    }

    /**
     * Keeps the video's aspect ratio within the given constraints. When the video size is unknown,
     * the default size from the measure specs is used.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if ((videoWidth > 0) && (videoHeight > 0)) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            // One side exact: the other side is derived from the aspect ratio and capped when its
            // mode is AT_MOST. With neither side exact, the video's own size is used, scaled down
            // to fit AT_MOST limits, height first and then width.
            if ((widthMode != MeasureSpec.EXACTLY) || (heightMode != MeasureSpec.EXACTLY)) {
                if (widthMode == MeasureSpec.EXACTLY) {
                    width = widthSize;
                    height = widthSize * videoHeight / videoWidth;
                    if ((heightMode == MeasureSpec.AT_MOST) && (height > heightSize)) height = heightSize;
                } else if (heightMode == MeasureSpec.EXACTLY) {
                    width = heightSize * videoWidth / videoHeight;
                    height = heightSize;
                    if ((widthMode == MeasureSpec.AT_MOST) && (width > widthSize)) width = widthSize;
                } else {
                    width = videoWidth;
                    height = videoHeight;
                    if ((heightMode == MeasureSpec.AT_MOST) && (height > heightSize)) {
                        width = heightSize * videoWidth / videoHeight;
                        height = heightSize;
                    }
                    if ((widthMode == MeasureSpec.AT_MOST) && (width > widthSize)) {
                        height = videoHeight * widthSize / videoWidth;
                        width = widthSize;
                    }
                }
            } else {
                // Both sides exact: fit inside the box. A 1280x720 video in 1080x1080 compares
                // 1382400 with 777600, takes the second branch and measures 1080 by 607.
                if ((videoWidth * heightSize < videoHeight * widthSize)) {
                    width = videoWidth * heightSize / videoHeight;
                    height = heightSize;
                } else if ((videoWidth * heightSize > videoHeight * widthSize)) {
                    height = videoHeight * widthSize / videoWidth;
                    width = widthSize;
                } else {
                    width = widthSize;
                    height = heightSize;
                }
            }
        }
        setMeasuredDimension(width, height);
    }

    public void onPrepared(MediaPlayer mp) {
        setVideoState(PlayerState.PREPARED);
        if (fullScreen) {
            mediaController = new MediaController(getContext());
            // Without an anchor view, the controller is anchored to this view.
            mediaController.setAnchorView(anchorView == null ? (View) this : anchorView);
            mediaController.setMediaPlayer(this);
            mediaController.setEnabled(true);
        }
        // The state is now PREPARED, so the stored volume is applied to the player.
        setRequestedVolume(volume);
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        // Drops a saved position at or past the end: with a duration of 15000 ms, a saved 15000
        // becomes 0, so start will not seek past the end.
        if ((seekPosition > 0) && (seekPosition >= mediaPlayer.getDuration())) seekPosition = 0;
        // Starts only if the caller asked to play and the surface exists; otherwise
        // onSurfaceTextureAvailable starts playback when the surface arrives.
        if ((targetState == PlayerState.STARTED) && (isAvailable())) {
            start();
        }
    }

    public void onSeekComplete(MediaPlayer mp) {
        // The saved position is used up, so a later start does not seek back to it.
        seekPosition = 0;
    }

    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        new StringBuilder("onSurfaceTextureAvailable-> w&h:").append(width).append(",").append(height);
        AdConfig.debugLog();
        // The Surface is created once and reused until the texture is destroyed.
        if (surface == null) {
            surface = new Surface(surfaceTexture);
        }
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
            // Covers the case where preparation finished before the surface existed.
            if ((targetState == PlayerState.STARTED) && (state == PlayerState.PREPARED)) {
                start();
            }
        }
    }

    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        AdConfig.debugLog();
        // Releases the Surface wrapper and the player; returning true lets the TextureView release
        // the SurfaceTexture itself.
        if (surface != null) {
            surface.release();
            surface = null;
        }
        targetState = PlayerState.STARTED;
        releasePlayer();
        return true;
    }

    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        new StringBuilder("onSurfaceTextureSizeChanged-> w&h:").append(width).append(",").append(height);
        AdConfig.debugLog();
    }

    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        // Relayout happens only when both dimensions are known, so onMeasure can apply the new
        // aspect ratio.
        if ((videoWidth != 0) && (videoHeight != 0)) {
            requestLayout();
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            // During preparation nothing happens here and targetState is unchanged, so onPrepared
            // still starts playback.
            if (canPause()) {
                mediaPlayer.pause();
                // A completed video keeps PLAYBACK_COMPLETED instead of being reported as paused.
                if (state != PlayerState.PLAYBACK_COMPLETED) {
                    setVideoState(PlayerState.PAUSED);
                }
            }
        } else {
            setVideoState(PlayerState.IDLE);
        }
    }

    public final void releasePlayer() {
        // Cleared first so that no callback arriving later starts playback on its own.
        targetState = PlayerState.IDLE;
        if (mediaPlayer != null) {

            cancelTimer();
            // A player in its error state allows neither a position read nor stop.
            if (state != PlayerState.ERROR) {
                int position = mediaPlayer.getCurrentPosition();
                if (position > 0) {
                    // Only a positive position is kept, so a player released at 0 keeps any
                    // earlier saved position.
                    seekPosition = position;
                }
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            if (mediaController != null) {
                mediaController.hide();
                mediaController.setEnabled(false);
            }
        }
        if (retriever != null) {
            // Declared to throw since Android 10; there is nothing left to do when it fails.
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
            retriever = null;
        }
        setVideoState(PlayerState.IDLE);
    }

    public void seekTo(int msec) {
        // While seekable, only targets strictly between 0 and the duration are sent; with a
        // duration of 30000 ms, seekTo(30000) or seekTo(0) does nothing.
        if ((mediaPlayer != null) && (isInPlaybackState())) {
            if ((msec < getDuration()) && (msec > 0)) {
                lastPosition = getCurrentPosition();
                seekPosition = msec;
                mediaPlayer.seekTo(msec);
            }
        } else {
            // Otherwise any value is stored as is and applied by start, after onPrepared clears
            // one at or past the end.
            seekPosition = msec;
        }
    }

    public void setControlsAnchorView(View view) {
        anchorView = view;
        // view must not be null. The listener toggles the controller on finger-up unless the
        // controls are locked or no controller exists, and it consumes every touch event.
        anchorView.setOnTouchListener(new OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                if ((!controlsLocked) && (mediaController != null) && (event.getAction() == MotionEvent.ACTION_UP)) {
                    if (mediaController.isShowing()) mediaController.hide();
                    else {
                        mediaController.show();
                    }
                }
                return true;
            }
        });
    }

    public void setFullScreen(boolean isFullScreen) {
        fullScreen = isFullScreen;
        if (fullScreen) setOnTouchListener(new OnTouchListener() {
            public final boolean onTouch(View v, MotionEvent event) {
                if ((!controlsLocked) && (mediaController != null) && (event.getAction() == MotionEvent.ACTION_UP)) {
                    if (mediaController.isShowing()) {
                        mediaController.hide();
                    } else {
                        mediaController.show();
                    }
                }
                return true;
            }
        });
    }

    public void setPositionCallback(PositionListener callback) {
        positionCallback = callback;
    }

    public void setRequestedVolume(float requestedVolume) {
        volume = requestedVolume;
        // The value is always stored, but reaches the player only once it is past PREPARING and
        // IDLE; onPrepared applies it otherwise.
        if ((mediaPlayer != null) && (state != PlayerState.PREPARING) && (state != PlayerState.IDLE)) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setVideoMPD(String mpd) {
    }

    public void setVideoStateChangeListener(StateChangeListener listener) {
        stateListener = listener;
    }

    public void setup(Uri videoUri) {
        uri = videoUri;
        MediaPlayer player;
        // A reused player is reset and detached from the surface before it gets a new source.
        if (mediaPlayer != null) {
            player = mediaPlayer;
            player.reset();
            mediaPlayer.setSurface(null);
        } else {
            player = new MediaPlayer();
        }
        try {
            AssetFileDescriptor fileDescriptor = null;
            if (videoUri.getScheme().equals("asset")) {
                try {
                    fileDescriptor = getContext().getAssets().openFd(videoUri.getPath().substring(1));
                    player.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor
                            .getStartOffset(), fileDescriptor.getLength());
                } catch (IOException | SecurityException e) {
                    "Failed to open assets ".concat(String.valueOf(e));
                    AdConfig.debugLog();
                    setVideoState(PlayerState.ERROR);
                } finally {
                    if (fileDescriptor != null) {
                        try {
                            // Closing right after setDataSource is allowed, because MediaPlayer
                            // does not keep the caller's descriptor.
                            fileDescriptor.close();
                        } catch (IOException closeError) {
                            "Unable to close".concat(String.valueOf(closeError));
                            AdConfig.debugLog();
                        }
                    }
                }
            } else {
                player.setDataSource(getContext(), videoUri);
                // Only non-asset sources get a retriever, so captureFrame returns null for asset
                // videos.
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(getContext(), videoUri);
            }
            player.setLooping(false);
            player.setOnBufferingUpdateListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
            player.setOnPreparedListener(this);
            player.setOnVideoSizeChangedListener(this);
            player.setOnSeekCompleteListener(this);
            // prepareAsync returns at once, and onPrepared follows when the player is ready; the
            // surface may be attached before or after that.
            player.prepareAsync();
            if (surface != null) {
                player.setSurface(surface);
            }
            // The field is set only after every step above succeeded; PREPARING then makes start
            // and pause wait for onPrepared.
            mediaPlayer = player;
            setVideoState(PlayerState.PREPARING);
        } catch (Exception exception) {
            setVideoState(PlayerState.ERROR);
            player.release();
            // A reused player is released too, so it is let go.
            mediaPlayer = null;
            AdLog.logError(TAG, "Cannot prepare media player with SurfaceTexture: ", exception);
        }
        // The surface callbacks reach this view only after the first setup has registered it here.
        setSurfaceTextureListener(this);
    }

    /**
     * The first call only sets up the player, and onPrepared starts it when ready. Later calls
     * start immediately if the surface exists, unless it is still preparing.
     */
    public void start() {
        // Setting the target first lets onPrepared or onSurfaceTextureAvailable begin playback
        // once the player is ready; while the player is preparing, this is the only effect.
        targetState = PlayerState.STARTED;
        if (mediaPlayer == null) {
            setup(uri);
        } else if (state != PlayerState.PREPARING) {
            if (isAvailable()) {
                mediaPlayer.start();
                setVideoState(PlayerState.STARTED);
            }

            // Resumes at the saved position; onSeekComplete clears it so that a later start does
            // not seek back again.
            if (seekPosition > 0) {
                mediaPlayer.seekTo(seekPosition);
            }

            // Any running timer is replaced, so only one position reporter exists at a time.
            if (timer != null) {
                cancelTimer();
            }
            timer = new Timer();
            // The task runs on the Timer's own thread, so the callback is not on the main thread.
            // It reports only while playing and cancels its own timer once the position reaches
            // the duration. Exceptions from the player are caught so the timer keeps running.
            timer.scheduleAtFixedRate(new TimerTask() {
                public final void run() {
                    if ((positionCallback != null) && (mediaPlayer != null)) {
                        try {
                            if (mediaPlayer.isPlaying()) {
                                int position = mediaPlayer.getCurrentPosition();
                                int duration = mediaPlayer.getDuration();
                                if (position >= duration) {
                                    cancelTimer();
                                } else {
                                    positionCallback.onPositionChanged(position, duration);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, updateInterval / 5L, updateInterval);
        }
    }
}
