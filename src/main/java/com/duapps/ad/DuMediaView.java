package com.duapps.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daldato.outerads.ad.base.ImageLoaderHelper;
import com.duapps.ad.entity.strategy.NativeAd;

/**
 * Shows an ad's media in a card: its cover image.
 */
public class DuMediaView extends ImageView {
    public DuMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * ad must not be null; only its cover URL is used, so an ad with a video still shows a still
     * image.
     */
    public void setDuAdData(NativeAd ad) {
        ImageLoaderHelper.getInstance(getContext()).displayImage(ad.getAdCoverImageUrl(), this,
                ImageLoaderHelper.getDefaultOptions());
    }

    /** A cover image has nothing to play. */
    public void setAutoplay(boolean autoplay) {
    }
}
