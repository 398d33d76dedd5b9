package com.duapps.ad.interstitial;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-window popup over an activity, with the content of a layout.
 */
public class AdPopupWindow extends PopupWindow {
    private Activity activity;

    public AdPopupWindow(Activity activity, int layoutRes) {
        // Inflated with no parent, so the root's own layout size is not used; the window fills the
        // screen instead.
        super(LayoutInflater.from(activity).inflate(layoutRes, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.activity = activity;
    }

    /** Shows the popup over the activity's window. */
    public void show() {
        // After release(), or once the activity is finishing, nothing is shown.
        if (activity != null && !activity.isFinishing()) {
            showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }

    /** Lets go of the activity. */
    public void release() {
        activity = null;
    }
}
