/*
 * A list footer that shows a pull-to-refresh hint, a spinning loading indicator or an end-of-list
 * message, chosen by the option passed to setFooterViewOptions(). The child views and Resources
 * are captured in onFinishInflate(), which must have run before any option from 0 to 3 is set.
 */
package com.duapps.ad.games;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.common.toolbox.R;

/**
 * Custom view for implementing loading more function of offerwall list view
 */
public class PullUpForMore extends RelativeLayout {
    /**
     * footer opt
     */
    private int footerOptions = 0;

    /**
     * Progressbar
     */
    private ImageView progressBar;

    /**
     * footer tip
     */
    private TextView tipText;

    /**
     * resources
     */
    private Resources resources;

    public PullUpForMore(Context context) {
        this(context, null);
    }

    public PullUpForMore(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * show pull to refresh tip
     */
    private void showPullToRefresh() {
        // Clears the rotation started by showLoading() before hiding the progress image.
        progressBar.clearAnimation();
        tipText.setText(resources.getString(R.string.duapps_ad_offer_wall_pull_refresh));
        progressBar.setVisibility(GONE);
    }

    /**
     * load more
     */
    private void showLoading() {
        // Loads a fresh rotation on each call and starts it on the progress image.
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.duapps_ad_offer_wall_indeterminate_rotate);
        progressBar.setVisibility(VISIBLE);
        progressBar.startAnimation(animation);
        tipText.setText(resources.getString(R.string.duapps_ad_offer_wall_footer_loading));
    }

    /**
     * reach the end
     */
    private void showEndOfList() {
        progressBar.clearAnimation();
        progressBar.setVisibility(GONE);
        tipText.setText(resources.getString(R.string.duapps_ad_offer_wall_footer_end));
    }

    private void hideFooter() {
    }

    /**
     * Returns the last option set, including values outside 0 to 4.
     */
    public int getFooterViewOptions() {
        return footerOptions;
    }

    @Override
    protected void onFinishInflate() {
        // All three fields cached here are dereferenced by the show methods, so options 0 to 3
        // require inflation to have finished.
        tipText = (TextView) findViewById(R.id.duapps_ad_offer_wall_more_footer_tip);
        progressBar = (ImageView) findViewById(R.id.duapps_ad_offer_wall_more_footer_pb);
        resources = getContext().getResources();
    }

    /**
     * set footer opts
     */
    public void setFooterViewOptions(int option) {
        this.footerOptions = option;

        // 0 shows the pull hint; 1 and 2 both show the loading spinner; 3 shows the end message. 4
        // calls hideFooter(), whose body is empty, and any other value only stores the option, so
        // in both cases the views keep their last appearance.
        switch (this.footerOptions) {
            case 0: {
                showPullToRefresh();
                break;
            }
            case 1:
            case 2: {
                showLoading();
                break;
            }
            case 3: {
                showEndOfList();
                break;
            }
            case 4: {
                hideFooter();
                break;
            }
            default:
                break;
        }
    }
}
