package com.daldato.outerads.ad.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView that draws a DuRippleView ripple on touch.
 */
public class CommonRippleTextView extends TextView {
    private final DuRippleView ripple;

    public CommonRippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ripple = new DuRippleView(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ripple sees each event first. super's result still decides whether the touch is
        // consumed.
        ripple.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ripple is drawn before the text, so the text stays on top.
        ripple.draw(canvas);
        super.onDraw(canvas);
    }

    public void disableRipple() {
        ripple.disableRipple();
    }

    public void enableRipple() {
        ripple.enableRipple();
    }

    public void setRippleColor(int color) {
        ripple.setRippleColor(color);
    }
}
