/*
 * Draws one of two faces for a video overlay: a countdown disc with a progress ring that shrinks
 * as progress rises and the remaining count in the middle, or a pill-shaped Skip button. onMeasure
 * derives the radius, ring width, circle centre and text size from the measured height and width,
 * and caches the font metrics. onDraw reads those values, so a measure pass must come before the
 * first draw. setProgress and setSkip store their input and ask for a redraw, and setSkip chooses
 * which face is drawn.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 *
 * 自定义VideoView的上方倒计时视图，进度和倒计时组合
 *
 */
public final class SkipCountdownView extends View {
    // 背景填充画笔
    private Paint fillPaint = new Paint();
    // 进度弧画笔，进度0到100对应弧度360→0
    private Paint progressPaint;
    // 文字变换画笔
    private Paint textPaint;
    /**
     * Horizontal centre of the countdown circle, set in onMeasure to two thirds of the measured
     * width; for a width of 150 it is 100.
     */
    private int centerX;
    /**
     * Half the measured height, so the disc spans the full height; onMeasure also uses it as the
     * text size.
     */
    private int radius;
    /**
     * A fifth of the radius; it is the ring's stroke width and, halved, the inset that keeps the
     * stroke inside the view.
     */
    private int strokeWidth;
    private RectF arcRect;
    /**
     * Set by onMeasure so that onDraw rebuilds arcRect once after each measure instead of on every
     * frame.
     */
    private boolean arcDirty;
    private int progress;
    private int countdown;
    /**
     * Cached in onMeasure after the text size is set; both draw branches read it, so drawing
     * before the first measure has no metrics to use.
     */
    private Paint.FontMetricsInt fontMetrics;
    private final Rect textBounds;
    private final Handler handler;
    private boolean skipVisible = false;

    public SkipCountdownView(Context context) {
        super(context);
        fillPaint.setStrokeWidth(0);
        fillPaint.setColor(0x99000000);
        fillPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(0xFFFFFFFF);
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.LEFT);

        textBounds = new Rect();

        // Runs on the main looper and redraws the view for a message whose what is 0; returning
        // false lets the Handler's own handleMessage run as well.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                switch (message.what) {
                    case 0:
                        invalidate();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 设置当前百分比，用来做动画
     * @param progress 百分比
     */
    public final void setProgress(int progress, int countdown) {
        // progress drives the ring and countdown is drawn as text; neither is range-checked here.
        this.progress = progress;
        this.countdown = countdown;
        invalidate();
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(skipVisible){
            // The pill is two half circles whose centres are startX and endX, joined by a
            // rectangle. For a 150 by 60 view: radius 30, stroke 6, innerRadius 27, startX 57,
            // endX 123, text centre 90.
            int innerRadius = radius - strokeWidth / 2;
            int startX = radius + innerRadius;
            int endX = getMeasuredWidth() - innerRadius;
            int centerXSkip = (startX  + endX) / 2;
            int top = strokeWidth / 2;
            int bottom = getMeasuredHeight() - strokeWidth / 2;

            String text = "Skip";
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Puts the text's vertical middle at the view's middle: half of (height minus text
            // height) gives the top gap, minus the negative top metric gives the baseline, then
            // one pixel up.
            int baseLineSkip = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top - 1;
            float left1 = startX - innerRadius;
            float right1 = startX + innerRadius;
            RectF roundRect1 = new RectF(left1, top, right1, bottom);

            float left2 = endX - innerRadius;
            float right2 = endX + innerRadius;
            RectF roundRect2 = new RectF(left2, top, right2, bottom);

            // Starting at 12 o'clock, the left cap sweeps 180 degrees counterclockwise and the
            // right cap 180 degrees clockwise, so with the rectangle between them the three shapes
            // form one rounded bar.
            canvas.drawArc(roundRect1, -90, -180, true, fillPaint);
            canvas.drawArc(roundRect2, -90, 180, true, fillPaint);
            canvas.drawRect(startX, top, endX, bottom, fillPaint);
            // Centres the measured text bounds on the bar's middle, shifted two pixels left.
            canvas.drawText(text, centerXSkip - textBounds.width() / 2 - 2, baseLineSkip, textPaint);

            countdown = -30000;
        }else{
            int cx = centerX;
            int cy = radius;
            // The circle's centre sits at (centerX, radius), so it touches the top and bottom
            // edges.
            canvas.drawCircle(cx, cy, radius, fillPaint);
            int layoutHeight = getMeasuredHeight();
            if (arcDirty) {
                arcDirty = false;
                // Inset by half the stroke on every side so the outer edge of the ring meets the
                // edge of the disc.
                arcRect = new RectF(cx - radius + (strokeWidth / 2), strokeWidth / 2, cx + radius - (strokeWidth / 2), layoutHeight - (strokeWidth / 2));
            }
            // Progress 0 gives a full 360-degree ring, 25 gives 270 and 100 gives 0; the negative
            // sweep draws it counterclockwise from 12 o'clock.
            float angle = 360.0F - progress / 100f * 360.0F;
            canvas.drawArc(arcRect, -90.0F, -angle, false, progressPaint);
            String text = String.valueOf(countdown);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            int baseLine = (layoutHeight - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top - 1;
            canvas.drawText(text, cx - textBounds.width() / 2 - 2, baseLine, textPaint);
        }


    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For a 150 by 60 measure: radius 30, centerX 100, strokeWidth 6 and text size 30;
        // arcDirty then forces onDraw to rebuild the ring bounds with the new sizes.
        radius = getMeasuredHeight() / 2;
        centerX = (int) (getMeasuredWidth() / (3f) * 2f);

        strokeWidth = radius / 5;
        progressPaint.setStrokeWidth(strokeWidth);

        textPaint.setTextSize(radius);

        fontMetrics = textPaint.getFontMetricsInt();
        arcDirty = true;
    }

    /**
     * true draws the Skip bar and false the countdown ring on the next draw.
     */
    public final void setSkip(boolean visible){
        skipVisible = visible;
        invalidate();
    }
}
