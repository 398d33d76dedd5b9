/*
 * Plays an animated GIF inside an ImageView by drawing a Movie frame by frame, and for files it
 * shows the picture statically when it cannot be decoded as an animation. onMeasure fits the movie
 * to the size limits and stores the scale and scaled size, and onLayout centres the movie. onDraw
 * works out the frame from the elapsed uptime, draws it and schedules the next draw while the view
 * is visible, so the animation is a loop of draws. The paused flag, startTime and completedLoops
 * tie play, pause and stop together, and the visibility callbacks restart the loop after it has
 * been suspended.
 */
package com.daldato.outerads.video.gif;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.daldato.outerads.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Gif播放的ImageView，可播放本地文件和资源中的gif图。
 */

public class GifView extends ImageView {

    // 真正的movie,播放的逻辑都在这里面
    private Movie movie;
    // 主要是起到缩放画布的作用
    private float scale;
    // 当前帧对应的时间点（毫秒）
    private int frameTime;
    // 开始播放时对应的时间（毫秒）
    private long startTime;
    // gif播放的次数，-1表示一直播放
    private int maxLoops = 0;
    // 当前播放次数
    private int completedLoops = 0;
    // gif播放到最后一帧的时候是否停止在最后一帧
    private boolean holdLastFrame = false;
    // 该GIF是否正在被显示
    private boolean visibleToUser = true;

    /**
     * Notified from stop(), including when the loop limit is reached during drawing.
     */
    private Listener stopListener;

    /**
     * Last id passed to setGifResource; setGifPath leaves it unchanged.
     */
    private int gifResId;

    /**
     * Left offset in view pixels that centres the scaled movie, computed in onLayout from
     * scaledWidth.
     */
    private float offsetX;

    private float offsetY;

    /**
     * Movie size after scaling, set in onMeasure and used both as the measured size and for
     * centring.
     */
    private int scaledWidth;

    private int scaledHeight;

    /**
     * When true, onDraw keeps drawing the frame at frameTime without advancing it or scheduling
     * another draw; volatile, so a write on one thread is seen by reads on others.
     */
    private volatile boolean paused;

    public GifView(final Context context) {
        this(context, null);
    }

    public GifView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    /**
     * Schedules the next onDraw only while visibleToUser is true, so a hidden view stops
     * animating; on API 16 and later the redraw is synced to the next animation frame.
     */
    @SuppressLint("NewApi")
    private void invalidateIfVisible() {
        if (visibleToUser) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    @SuppressLint("NewApi")
    private void init(final Context context, final AttributeSet attrs, final int defStyle) {
        // Gives the view a software layer on API 11 and later, where layer types exist, so the
        // Movie is drawn onto a software canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * The canvas is scaled, so the offsets are divided by scale to stay in view pixels; for scale
     * 0.5 and offsetX 20 the movie is drawn at x 40, which lands at 20 on screen.
     */
    private void drawMovie(final Canvas canvas) {
        movie.setTime(frameTime);
        canvas.save();
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    /**
     * startTime is set on the first call after a GIF is loaded, and a zero duration counts as one
     * second. Only maxLoops of -1 plays without end; any other value fixes the frame and calls
     * stop() once completedLoops reaches it. Example: duration 800, maxLoops 2 and 1700 ms elapsed
     * give completedLoops 2, so it stops; with -1 the frame would be 1700 % 800 = 100.
     */
    private void updateFrameTime() {
        final long finishTime = SystemClock.uptimeMillis();
        if (startTime == 0) {
            startTime = finishTime;
        }

        int duration = movie.duration();
        if (duration == 0) {
            duration = 1000;
        }

        completedLoops = (int) ((finishTime - startTime) / duration);

        if (maxLoops != -1 && completedLoops >= maxLoops) {
            if (holdLastFrame) {
                // A time equal to the duration shows the final frame, while zero shows the first.
                frameTime = duration;
            } else {
                frameTime = 0;
            }

            stop();
        } else {
            frameTime = (int) ((finishTime - startTime) % duration);
        }
    }

    public int getGifResource() {
        return gifResId;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Reflects only the paused flag, so it is also true when no movie is loaded.
     */
    public boolean isPlaying() {
        return !paused;
    }

    /**
     * Without a movie the ImageView draws normally, which is how the static picture from
     * setGifPath appears.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                updateFrameTime();
                drawMovie(canvas);
                invalidateIfVisible();
            } else {
                drawMovie(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top,
            final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // 居中显示动图
        offsetX = (getWidth() - scaledWidth) / 2f;
        offsetY = (getHeight() - scaledHeight) / 2f;

        visibleToUser = getVisibility() == View.VISIBLE;
    }

    /**
     * Fits by the tighter of the two limits, scaling up or down alike, and treats EXACTLY and
     * AT_MOST the same; scale stays 1 only when both sides are UNSPECIFIED.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        if (movie != null) {
            final int movieWidth = movie.width();
            final int movieHeight = movie.height();

            scale = 1f;

            final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

            if (widthMode != MeasureSpec.UNSPECIFIED || heightMode != MeasureSpec.UNSPECIFIED) {
                // An unspecified side is unbounded, so only the other side limits the scale.
                final int maximumWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                        : MeasureSpec.getSize(widthMeasureSpec);
                final int maximumHeight = heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                        : MeasureSpec.getSize(heightMeasureSpec);
                // Compares the height the movie would have at the width-based scale with the
                // height limit. Example: a 200x100 movie with limits 100 by 300 gives 300 against
                // 50, so scale is 100/200 = 0.5 and the view measures 100x50.
                if (maximumHeight < movieHeight * ((float) maximumWidth / movieWidth)) {
                    scale = (float) maximumHeight / movieHeight;
                } else {
                    scale = (float) maximumWidth / movieWidth;
                }
            }

            scaledWidth = (int) (movieWidth * scale);
            scaledHeight = (int) (movieHeight * scale);

            setMeasuredDimension(scaledWidth, scaledHeight);

        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Turning the screen off ends the draw loop, and turning it on triggers a draw that restarts
     * it.
     */
    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);

        visibleToUser = screenState == SCREEN_STATE_ON;
        invalidateIfVisible();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        visibleToUser = visibility == VISIBLE;
        invalidateIfVisible();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        visibleToUser = visibility == VISIBLE;
        invalidateIfVisible();
    }

    /**
     * Freezes on the current frame and keeps frameTime for play(); unlike stop(), it does not
     * notify the listener.
     */
    public void pause() {
        if (!paused) {
            paused = true;
            invalidate();
        }
    }

    public void play() {
        if (paused) {
            paused = false;
            // Moves the start time back by the loops played and the paused frame time, so playback
            // continues from the same frame of the same loop. For example, paused at 300 ms of
            // the first loop means the start becomes now minus 300.
            int duration = movie != null && movie.duration() > 0 ? movie.duration() : 1000;
            startTime = SystemClock.uptimeMillis() - frameTime - (long) completedLoops * duration;
            invalidate();
        }
    }

    /**
     * 设置gif播放次数
     *
     * @param count
     *            次数，-1表示一直播放
     * @param freezed
     *            播放结束时是否停在最后一帧
     */
    public void setCount(int count, boolean freezed) {
        // completedLoops is recomputed on every frame, so a new count set during playback is
        // checked on the next draw.
        maxLoops = count;
        holdLastFrame = freezed;
    }

    /**
     * 播放本地的gif文件。<br/>
     * 无法解码为动图时，直接显示该图片。
     *
     * @param path
     */
    public void setGifPath(final String path) {
        movie = Utils.decodeMovie(path);
        // A new GIF plays from its start, even after an earlier one stopped.
        paused = false;
        startTime = 0;

        if (movie == null || movie.duration() == 0) {
            // 无法作为动图播放时，直接显示图片
            setImageURI(Uri.fromFile(new File(path)));
            // Clearing the movie makes onMeasure and onDraw fall back to ImageView behaviour for
            // the picture set above.
            movie = null;
        }

        // Triggers onMeasure, so the scale is recomputed for the new movie size.
        requestLayout();
    }

    /**
     * 播放资源中的gif
     *
     * @param resId
     *            gif对应的资源id
     */
    public void setGifResource(final int resId) {
        gifResId = resId;
        // Unlike setGifPath there is no static fallback; if decodeStream returns null, the
        // ImageView draws whatever picture it already holds.
        InputStream in = getResources().openRawResource(gifResId);
        movie = Movie.decodeStream(in);
        try {
            in.close();
        } catch (IOException ignored) {
        }
        paused = false;
        startTime = 0;
        requestLayout();
    }

    public void setListener(Listener listener) {
        this.stopListener = listener;
    }

    /**
     * Same as pause() for drawing, but it also notifies the listener, and only on the change from
     * playing to paused.
     */
    public void stop() {
        if (!paused) {
            paused = true;
            invalidate();

            if (stopListener != null) {
                stopListener.onStop();
            }
        }
    }

    public interface Listener {

        void onStop();

    }

}
