/*
 * Draws a touch ripple for a host view, which forwards its touch events to onTouchEvent and its
 * canvas to draw. A press that is not over a clickable child starts the animation. A background
 * overlay fades in toward 10% alpha while a circle grows from the touch point and slides toward
 * the host's horizontal middle, each draw advancing one step and invalidating the host. Release,
 * cancel or moving outside reverses the fade, and afterwards a long click marked by onLongClick is
 * delivered through DuRippleTask. drawGuideRipple replays synthetic presses to demonstrate the
 * effect.
 */
package com.daldato.outerads.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

public class DuRippleView {

    private final View host;

    private final Paint paint;

    private int backgroundColor = 0;

    private int rippleColor = 0;

    private boolean enabled;

    /**
     * alphaScale is the overlay's current alpha fraction and moves by scaleSpeed each draw toward
     * alphaTarget; the sign of scaleSpeed separates fading in from fading out.
     */
    private float alphaScale, alphaTarget;

    private float centerX, centerXStep;

    /**
     * The circle is drawn at (centerX, touchY). touchY stays fixed for a press, while centerX
     * moves toward targetX and radius grows toward maxRadius.
     */
    private float touchY, radius, radiusStep, targetX, maxRadius;

    private float scaleSpeed;

    /**
     * True from an accepted press until the fade-out ends; draw paints nothing while it is false.
     */
    private boolean handleable;

    /**
     * Static, so the display width is read once and shared by every instance.
     */
    private static int displayWidth;

    private int viewWidth, viewHeight;

    private boolean pendingLongClick;

    /**
     * Static, so long clicks on any instance within 200 ms of the last accepted one are dropped.
     */
    private static long lastLongClickTime;

    private int rippleDuration, shrinkDuration, fadeDuration;

    private RectF bounds;

    private float cornerRadius;

    private boolean guiding = false;

    private int guideDuration = 800;

    /**
     * Convenience method to get the host view
     */
    public static View getView(final DuRippleView ripple) {
        return ripple.host;
    }

    public static void onClick(final DuRippleView ripple) {
        ripple.performItemClick();
    }

    public DuRippleView(final View host) {

        enabled = true;

        // A clickable host keeps receiving the rest of a gesture after ACTION_DOWN.
        host.setClickable(true);

        this.host = host;

        this.paint = new Paint();
        paint.setAntiAlias(true);
    }

    /**
     * Runs at most once per press, because it flips scaleSpeed negative. The overlay restarts from
     * 0.1 and fades to 0, and both steps are multiplied by rippleDuration / shrinkDuration. For
     * example, 1000 / 200 = 5, so the circle grows five times faster while it fades.
     */
    private void reverseRipple() {
        if (handleable && scaleSpeed > 0) {
            alphaScale = 0.1f;
            scaleSpeed = -scaleSpeed;
            alphaTarget = 0f;
            centerXStep = centerXStep * rippleDuration / shrinkDuration;
            radiusStep = radiusStep * rippleDuration / shrinkDuration;
        }
    }

    /**
     * Recurses into visible groups that contain the point, shifting x and y into the child's
     * coordinates. Only non-group children are tested with isClickable, and the strict comparisons
     * exclude the edges.
     */
    private boolean hasClickableChildAt(final ViewGroup parent, final float x, final float y) {
        final int size = parent.getChildCount();
        if (size > 0) {
            View child;
            for (int index = 0; index < size; index++) {
                child = parent.getChildAt(index);
                if (child.getVisibility() == View.VISIBLE) {
                    if (child instanceof ViewGroup) {
                        if (x < child.getRight() && x > child.getLeft() && y < child.getBottom()
                                && y > child.getTop()) {
                            if (hasClickableChildAt((ViewGroup) child, x - child.getLeft(), y
                                    - child.getTop())) {
                                return true;
                            }
                        }
                    } else if (child.isClickable() && x < child.getRight() && x > child.getLeft()
                            && y < child.getBottom() && y > child.getTop()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Forwards the press as an item click when the host sits directly in an AdapterView that has a
     * listener; any exception is caught and printed.
     */
    private void performItemClick() {
        try {
            final View parent = (View) host.getParent();
            if (parent instanceof AdapterView) {
                final AdapterView<?> list = (AdapterView<?>) parent;
                final int itemPos = list.getPositionForView(host);
                final AdapterView.OnItemClickListener listener = list.getOnItemClickListener();
                if (listener != null) {
                    listener.onItemClick(list, host, itemPos, list.getItemIdAtPosition(itemPos));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Call this to disable ripple. (temporary)
     */
    public final void disableRipple() {
        this.enabled = false;
    }

    public final void draw(Canvas canvas) {
        // Nothing is drawn unless a press is active and the ripple is enabled. The closing
        // invalidate keeps frames coming until handleable turns false.
        if (handleable && enabled) {
            canvas.save();
            int scrollX = host.getScrollX();
            int scrollY = host.getScrollY();
            // Translating by the scroll offset keeps the ripple on the visible area of a scrolled
            // host.
            if (scrollX != 0 || scrollY != 0) {
                canvas.translate(scrollX, scrollY);
            }

            paint.reset();
            paint.setAntiAlias(true);

            // draw background
            paint.setColor(backgroundColor);
            // Only the square-cornered branch scales the overlay by alphaScale; the rounded branch
            // paints with the color's own alpha.
            if (cornerRadius == 0) {
                paint.setAlpha((int) (255 * alphaScale));
                canvas.drawRect(0, 0, viewWidth, viewHeight, paint);
            } else {
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            }
            // update alpha
            alphaScale += scaleSpeed;
            if (scaleSpeed < 0) {
                if (alphaScale < alphaTarget) {
                    alphaScale = alphaTarget;
                    handleable = false;
                    // A long click waits until the fade-out has finished, then runs from the
                    // host's message queue.
                    if (pendingLongClick) {
                        host.post(new DuRippleTask(this));
                        pendingLongClick = false;
                    }
                }
            } else {
                if (alphaScale > alphaTarget) {
                    alphaScale = alphaTarget;
                }
            }

            // draw ripple
            if (cornerRadius == 0) {
                paint.setColor(rippleColor);
                canvas.drawCircle(centerX, touchY, radius, paint);
            } else {
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
                // The circle is clipped to the rounded bounds by drawing a white rounded mask into
                // a separate layer, then the circle with SRC_IN, which keeps only pixels inside
                // the mask.
                int count = canvas.saveLayer(bounds, paint, Canvas.MATRIX_SAVE_FLAG
                        | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

                paint.setColor(Color.WHITE);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

                paint.setColor(rippleColor);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawCircle(centerX, touchY, radius, paint);
                canvas.restoreToCount(count);
            }
            // update centerX
            centerX += centerXStep;
            if (centerXStep < 0) {
                if (centerX < targetX) {
                    centerX = targetX;
                }
            } else {
                if (centerX > targetX) {
                    centerX = targetX;
                }
            }
            // update radius
            radius += radiusStep;
            if (radius > maxRadius) {
                radius = maxRadius;
            }

            canvas.restore();

            host.invalidate();
        }
    }

    /**
     * Sends ACTION_DOWN at the host's center at 0, 800 and 1600 ms, and ACTION_CANCEL at 3200 ms.
     * guiding makes each of these presses use guideDuration as its ripple duration. The center
     * comes from the host's size at the time of this call.
     */
    public void drawGuideRipple() {
        guiding = true;
        final float pivotX = host.getWidth() / 2.0f;
        final float pivotY = host.getHeight() / 2.0f;
        for (int i = 0; i < 3; i++) {
            host.postDelayed(new Runnable() {

                @Override
                public void run() {
                    onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, pivotX, pivotY,
                            0));
                }
            }, guideDuration * i);
        }

        host.postDelayed(new Runnable() {

            @Override
            public void run() {
                onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                        SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, pivotX, pivotY, 0));
                guiding = false;
            }
        }, guideDuration * 4);

    }

    /**
     * Call this for enable ripple after ripple is disabled
     */
    public final void enableRipple() {
        this.enabled = true;
    }

    public final boolean isHandleable() {
        return handleable;
    }

    public final void onLongClick() {
        final long now = System.currentTimeMillis();
        // Only marks the click; draw delivers it after the fade-out, and new presses are ignored
        // while it is pending.
        if (Math.abs(now - lastLongClickTime) > 200) {
            lastLongClickTime = now;
            pendingLongClick = true;
        }
    }

    public final void onTouchEvent(final MotionEvent me) {
        if (enabled) {
            if (me.getAction() == MotionEvent.ACTION_DOWN) {
                if (!pendingLongClick && host.isEnabled()) {
                    // A press that lands on a clickable child is left to that child and starts no
                    // ripple.
                    if (!(host instanceof ViewGroup)
                            || !hasClickableChildAt((ViewGroup) host, me.getX(), me.getY())) {
                        handleable = true;

                        touchY = me.getY();

                        if (displayWidth == 0) {
                            WindowManager wm = (WindowManager) host.getContext()
                                    .getSystemService(Context.WINDOW_SERVICE);
                            Display display = wm.getDefaultDisplay();
                            displayWidth = display.getWidth();
                        }
                        viewWidth = host.getWidth();
                        viewHeight = host.getHeight();

                        // bounds is created once, from the host size at the first accepted press.
                        if (bounds == null) {
                            bounds = new RectF(0, 0, viewWidth, viewHeight);
                        }

                        if (!guiding) {
                            // Wider hosts ripple longer: 2000 ms scaled by the host's share of the
                            // display width, but at least 1000 ms. A 540 pixel host on a 1080
                            // pixel display gives 1000 ms; a full-width one gives 2000 ms.
                            rippleDuration = (int) (2000f * viewWidth / displayWidth);
                            if (rippleDuration < 1000) {
                                rippleDuration = 1000; // minimum ripple duration
                            }
                        } else {
                            rippleDuration = guideDuration;
                        }

                        shrinkDuration = 200;
                        fadeDuration = 150;

                        centerX = me.getX();
                        targetX = viewWidth >> 1;
                        // Each draw moves 20 / rippleDuration of the initial distance, so the
                        // target is reached after rippleDuration / 20 draws, for example 50 draws
                        // for 1000 ms.
                        centerXStep = 20 * (targetX - centerX) / rippleDuration;

                        radius = 0;

                        final int height = viewHeight;

                        // maxRadius is the distance from the final center (half width, touchY) to
                        // the farther of the top or bottom corners. For a 400 by 100 host touched
                        // at y = 80, that is sqrt(200² + 80²) ≈ 215.4.
                        if (touchY >= height >> 1) {
                            maxRadius = (float) Math.sqrt(Math.pow(viewWidth >> 1, 2) + Math.pow(
                                    touchY, 2));
                        } else {
                            maxRadius = (float) Math.sqrt(Math.pow(viewWidth >> 1, 2) + Math.pow(
                                    (height - touchY), 2));
                        }

                        radiusStep = 20 * (maxRadius - radius) / rippleDuration;

                        alphaScale = 0;
                        alphaTarget = 0.1f;
                        // With a 150 ms fade, alpha rises 2 / 150 ≈ 0.0133 per draw and is clamped
                        // at 0.1 on the 8th draw.
                        scaleSpeed = 2f / fadeDuration;

                        host.invalidate();
                    }
                }
            } else if (me.getAction() == MotionEvent.ACTION_MOVE) {
                float x = me.getX();
                float y = me.getY();
                // Leaving the host's bounds during a move reverses the ripple, the same as a
                // release.
                if ((x < 0 || x > viewWidth) || (y < 0 || y > viewHeight)) {
                    reverseRipple();
                }
            } else if (me.getAction() == MotionEvent.ACTION_UP
                    || me.getAction() == MotionEvent.ACTION_CANCEL) {
                reverseRipple();
            } else {
                guiding = false;
            }
        }
    }

    public final void refreshValues() {
        reverseRipple();
    }

    public void setRippleBackgroud(int color) {
        backgroundColor = color;
    }

    public void setRippleColor(int color) {
        rippleColor = color;
    }

    public void setRippleCornerRadius(float radius) {
        cornerRadius = radius;
    }

    /**
     * class to handle long click post
     */
    public final class DuRippleTask implements Runnable {

        private final DuRippleView ripple;

        public DuRippleTask(final DuRippleView ripple) {
            this.ripple = ripple;
        }

        @Override
        public final void run() {
            // Sends the item click to an AdapterView parent first, then performs the host's own
            // click.
            DuRippleView.onClick(ripple);
            View view = DuRippleView.getView(ripple);
            view.performClick();
        }
    }

}
