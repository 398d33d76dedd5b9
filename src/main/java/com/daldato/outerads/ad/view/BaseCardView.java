package com.daldato.outerads.ad.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldato.outerads.ad.base.ADCardController;
import com.daldato.outerads.ad.base.ImageLoaderHelper;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.entity.strategy.NativeAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * A card that shows one native ad. Subclasses inflate their layout in initViews, fill it in
 * bindData, and call reportShow once the card is on screen; a click on the ad then reaches
 * onCardClick and the DXClickListener.
 */
public abstract class BaseCardView extends FrameLayout {
    protected Context context;
    protected NativeAd ad;
    protected boolean inflated;
    protected TextView titleView;
    protected TextView descView;
    protected TextView ctaView;
    protected ImageView iconView;
    protected ImageView coverView;
    protected ImageLoader imageLoader;
    protected DisplayImageOptions coverOptions = ImageLoaderHelper.getDefaultOptions();
    protected DisplayImageOptions iconOptions = ImageLoaderHelper.getDefaultOptions();
    protected ADCardController.ADCardType cardType;
    private DXClickListener dxClickListener;

    public BaseCardView(Context context, NativeAd ad) {
        super(context);
        this.context = context;
        this.ad = ad;
        imageLoader = ImageLoaderHelper.getInstance(context);
    }

    protected abstract void initViews();

    protected abstract void onCardClick(View view);

    protected abstract void bindData();

    /**
     * Call this once the card is on screen. Each call registers the card and tracks a show again.
     */
    public void reportShow() {
        // The whole card becomes the ad's view, registered before trackShow runs.
        ad.registerViewForInteraction(this);
        trackShow();
    }

    /** Hook for subclasses, run once the ad has been registered for its show. */
    protected void trackShow() {
    }

    public String getSourceType() {
        return ad.getSourceType();
    }

    public void setDXClickListener(DXClickListener listener) {
        dxClickListener = listener;
        // Replaces the ad's listener. Load and error events are ignored here; only clicks are
        // forwarded.
        ad.setMobulaAdListener(new DuAdDataCallBack() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
            }

            @Override
            public void onAdError(AdError error) {
            }

            @Override
            public void onAdClick() {
                // onCardClick runs first, then the outside listener.
                onCardClick(BaseCardView.this);
                // A null listener still installs the forwarder, so a click then reaches only
                // onCardClick.
                if (dxClickListener != null) {
                    dxClickListener.onViewClicked();
                }
            }
        });
    }

    /**
     * Unhooks click forwarding only; the ad itself is not destroyed here.
     */
    public void destroy() {
        dxClickListener = null;
        ad.setMobulaAdListener(null);
    }
}
