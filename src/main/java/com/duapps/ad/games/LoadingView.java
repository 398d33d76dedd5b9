/*
 * A loading indicator that finds its child image and tip text after inflation, then switches
 * between hidden, spinning, retry and failure looks through setLoadingState().
 */
package com.duapps.ad.games;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.common.toolbox.R;

/**
 * Custom loading view for constructing offerwall list view
 */
public class LoadingView extends LinearLayout {
    /**
     * loading image
     */
    private ImageView loadingImage;
    /**
     * loading tip
     */
    private TextView loadingTip;

    /**
     * loading state
     */
    private int state;

    public LoadingView(Context context) {
        super(context, null);
    }

    public LoadingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Returns the last value passed to setLoadingState(), including values it does not recognize.
     */
    public int getState() {
        return state;
    }

    @Override
    protected void onFinishInflate() {
        // The children are found only here, so the view must be inflated from a layout holding
        // both ids before setLoadingState() is called with 1, 2 or 3.
        loadingImage = (ImageView) findViewById(R.id.duapps_ad_offer_wall_loading_iv);
        loadingTip = (TextView) findViewById(R.id.duapps_ad_offer_wall_loading_tip_tv);
    }

    public void setLoadingState(int state) {
        this.state = state;
        // 0 hides the view; 1 shows a rotating spinner with the loading text; 2 and 3 stop the
        // animation and show the retry image, with the retry and failure texts respectively; other
        // values are stored but change nothing.
        switch (state) {
            case 0:
                setVisibility(View.GONE);
                break;
            case 1: {
                setVisibility(View.VISIBLE);
                loadingImage.setImageResource(R.drawable.duapps_ad_offer_wall_indeterminate_loading);
                Animation anim = AnimationUtils.loadAnimation(getContext(),
                        R.anim.duapps_ad_offer_wall_indeterminate_rotate);
                // startAnimation() replaces any animation already set on the image, so repeated
                // calls with 1 do not stack rotations.
                loadingImage.startAnimation(anim);
                loadingTip.setText(R.string.duapps_ad_offer_wall_loading);
                break;
            }
            case 2:
                loadingImage.clearAnimation();
                setVisibility(View.VISIBLE);
                loadingImage.setImageResource(R.drawable.duapps_ad_offer_wall_loading_retry);
                loadingTip.setText(R.string.duapps_ad_offer_wall_retry);
                break;
            case 3:
                loadingImage.clearAnimation();
                setVisibility(View.VISIBLE);
                loadingImage.setImageResource(R.drawable.duapps_ad_offer_wall_loading_retry);
                loadingTip.setText(R.string.duapps_ad_offer_wall_fail);
                break;
            default:
        }
    }
}
