/*
 * Shows an exit-confirmation popup over an activity, optionally carrying one native ad taken from
 * a small cache. The constructor builds a DuNativeAd and starts a prefetch. Its listener adds each
 * loaded ad that has a cover image URL to loadedAds and reports success or failure to the
 * ExitSceneAdListener. show() takes an ad from the cache on the UI thread, builds the popup, binds
 * the ad's title, image and click tracking, then displays it. The popup's buttons dismiss it and
 * report stats; exit also tears the object down, and a dismissal with an empty cache starts
 * another load.
 */
package com.duapps.ad.games;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.duapps.ad.AdError;
import com.duapps.ad.AdImageLoader;
import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.ImageLoadListener;
import com.duapps.ad.admob.AdmobNativeAd;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.ClickStats;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExitSceneAd {
    private Activity activity;
    private int slotId;

    /**
     * Built lazily by createDialog() and set back to null on dismiss, close() or destory(), so
     * each show() after a dismissal inflates a fresh window.
     */
    private com.duapps.ad.interstitial.AdPopupWindow popup;
    /**
     * Ads ready to display, filled by the load callback and drained one at a time by pollAd();
     * cache reads and writes are mostly guarded by synchronizing on the list itself.
     */
    private List<NativeAd> loadedAds = new ArrayList<NativeAd>();
    /**
     * Stays set between a poll and a completed registerView(), which clears it; if show() throws
     * before then, the same ad is reused on the next show().
     */
    private NativeAd pendingAd;//mark the current ad to display

    private View closeButton;
    private View exitButton;
    private View cancelButton;

    /**
     * The value -1 means no custom placeholder was set, so setDefaultBackground() falls back to
     * the library drawable.
     */
    private int defaultImageResourceId = -1;

    private ExitSceneAdListener listener;

    /**
     * Number of ads requested per load when the two-argument constructor is used.
     */
    private static int defaultAdCount = 2;
    private DuNativeAd nativeAd;
    /**
     * Makes load() skip a new request while one is in flight; it is cleared when a request
     * succeeds or finally fails, and the constructor's fill() never sets it.
     */
    private boolean isLoading = false;
    /**
     * Allows one automatic retry after a timeout; load() sets it back to true for each new
     * request.
     */
    private boolean canRetry = true;

    DuAdListener adListener = new DuAdListener() {
        @Override
        public void onError(DuNativeAd ad, AdError error) {
            LogHelper.d("ExitSceneAd", "onAdError error info:" + error.getErrorMessage());
            // A first timeout is retried without telling the listener; a second timeout, or any
            // other error, ends the load and reports the error code.
            if (error == AdError.TIME_OUT_ERROR && canRetry) {
                LogHelper.d("ExitSceneAd", "TIME_OUT_ERROR to retry");
                nativeAd.load();
                canRetry = false;
            } else {
                isLoading = false;
                LogHelper.d("ExitSceneAd", error.getErrorMessage());
                if (listener != null) {
                    listener.onAdFail(error.getErrorCode());
                }
            }
        }

        @Override
        public void onAdLoaded(final DuNativeAd duNativeAd) {
            NativeAd ad = duNativeAd.getRealSource();
            LogHelper.d("ExitSceneAd", "onAdLoaded");
            isLoading = false;
            // Only ads with a non-empty cover image URL are cached, because registerView()
            // displays that image; the image is fetched ahead of show().
            if (ad != null && !TextUtils.isEmpty(ad.getAdCoverImageUrl())) {
                synchronized (loadedAds) {
                    loadedAds.add(ad);
                }
                LogHelper.d("ExitSceneAd", "preload ad image url:" + ad.getAdCoverImageUrl());
                AdImageLoader.getInstance().preloadImage(ad.getAdCoverImageUrl());
            }
            if (listener != null) {
                // Success is judged by the whole cache, not this ad: a rejected ad still reports
                // onAdLoaded if an earlier ad is cached, and an empty cache reports code 1001.
                if (!loadedAds.isEmpty()) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFail(1001);
                }
            }
        }

        @Override
        public void onClick(DuNativeAd duNativeAd) {
        }
    };
    private boolean adPresented = false;

    /**
     * Create an instance of ExitSceneAd
     *
     * @param slotId   ad position Id
     */
    public ExitSceneAd(Activity activity, int slotId) {
        this(activity, slotId, defaultAdCount);
    }

    /**
     * Create an instance of ExitSceneAd with a custom ad count
     *
     * @param adCount  ads count
     */
    public ExitSceneAd(Activity activity, int slotId, int adCount) {
        this.activity = activity;
        this.slotId = slotId;
        nativeAd = new DuNativeAd(this.activity.getApplicationContext(), slotId, adCount);
        nativeAd.setMobulaAdListener(this.adListener);
        // Starts a prefetch at once; because it bypasses load(), isLoading stays false while this
        // first request runs.
        fill();
    }

    /**
     * Removes the first cached ad if it is null
     */
    private void removeInvalidAds() {
        synchronized (loadedAds) {
            for (Iterator<NativeAd> iter = loadedAds.iterator(); iter.hasNext(); ) {
                NativeAd ad = iter.next();
                if (ad == null) {
                    LogHelper.d("ExitSceneAd", "ad is inValid, remove ad");
                    iter.remove();
                }
                break;
            }
        }
    }

    /**
     * Sets the image to the computed pixel size with an 8 px margin on each side; when the view
     * has no layout params yet, RelativeLayout params are created instead.
     */
    private void setImageSize(int width, int height, ImageView iv) {
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        if (params != null) {
            params.height = height;
            params.width = width;
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMargins(8, 8, 8, 8);
            }
            iv.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(width, height);
            rParams.setMargins(8, 8, 8, 8);
            iv.setLayoutParams(rParams);
        }
    }

    /**
     * Puts adView in content's place in its parent, at the same child index, and nests content
     * inside it, centred. The title view becomes the headline and the whole content the
     * call-to-action. If content has no ViewGroup parent, only the title is bound.
     */
    private void wrapWithNativeAdView(ViewGroup content, NativeAdView adView, NativeAd ad, boolean isContentAd) {
        adView.setLayoutParams(content.getLayoutParams());
        ViewParent parent = content.getParent();
        if (parent instanceof ViewGroup) {
            ViewGroup parentVg = (ViewGroup) parent;

            int idx = 0;
            for (; idx < parentVg.getChildCount(); ++idx) {
                View child = parentVg.getChildAt(idx);
                if (content == child) {
                    break;
                }
            }
            // Falls back to index 0 if content was not found among the children.
            if (idx >= parentVg.getChildCount()) {
                idx = 0;
            }
            parentVg.removeView(content);

            parentVg.addView(adView, idx);

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.CENTER;
            content.setLayoutParams(flp);

            adView.addView(content);

            // The real data is read as an AdmobNativeAd, and isContentAd picks its content-ad or
            // app-install-ad object for the Google view.
            AdmobNativeAd admobAd = (AdmobNativeAd) ad.getRealData();
            if (admobAd != null) {
                adView.setNativeAd(isContentAd ? admobAd.contentAd : admobAd.appInstallAd);
            }
            View mediaView = content.findViewById(R.id.ad_title);
            if (adView instanceof NativeAppInstallAdView) {
                ((NativeAppInstallAdView) adView).setCallToActionView(content);
                ((NativeAppInstallAdView) adView).setHeadlineView(mediaView);
            } else if (adView instanceof NativeContentAdView) {
                ((NativeContentAdView) adView).setCallToActionView(content);
                ((NativeContentAdView) adView).setHeadlineView(mediaView);
            }
        }
        bindTitle(ad, content);
    }

    /**
     * Any exception from setting the resource, such as an id that does not resolve, is ignored and
     * the view keeps its current background.
     */
    private void setDefaultBackground(ImageView iv) {
        try {
            if (defaultImageResourceId != -1) {
                iv.setBackgroundResource(defaultImageResourceId);
            } else {
                iv.setBackgroundResource(R.drawable.ad_image_bg);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * show ad image
     */
    private void registerView(final NativeAd ad) {
        // Returns without touching views if the activity is gone or finishing, which includes
        // after destory() has set it to null.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (ad != null) {
            LogHelper.d("ExitSceneAd", "registerView...ad.getImageUrl() : " + ad.getAdCoverImageUrl());
            ViewGroup content = (ViewGroup) popup.getContentView();

            final ImageView imageView = (ImageView) content.findViewById(R.id.image);
            final ViewGroup mediaLayout = (ViewGroup) content.findViewById(R.id.media_layout);
            final ImageView imageCorner = (ImageView) content.findViewById(R.id.ad_corner_image);
            // Channel types 23 and 22 are wrapped in Google content and app-install native ad
            // views respectively; every other type only gets its title bound.
            if (ad.getAdChannelType() == 23) {
                wrapWithNativeAdView(mediaLayout, new NativeContentAdView(activity.getApplicationContext()), ad, true);
            } else if (ad.getAdChannelType() == 22) {
                wrapWithNativeAdView(mediaLayout, new NativeAppInstallAdView(activity.getApplicationContext()), ad, false);
            } else {
                bindTitle(ad, mediaLayout);
            }

            imageCorner.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            // The placeholder background shows while the cover image downloads.
            setDefaultBackground(imageView);
            AdImageLoader.getInstance().displayImage(ad.getAdCoverImageUrl(), imageView, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String imageUrl, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUrl, View view, int failReason) {
                    LogHelper.d("ExitSceneAd", "onLoadingFailed, download image fail");
                    if (mediaLayout != null) {
                        // On a failed download the whole ad area is hidden instead of showing an
                        // empty frame.
                        mediaLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage) {
                    if (activity != null) {
                        //set image layout size
                        int w = activity.getResources().getDisplayMetrics().widthPixels;
                        // Width depends on screen width and image shape, and height keeps the
                        // aspect ratio. In landscape at 1920 px wide the width is 1920/3.6 = 533,
                        // or 1920/3 = 640 for a wider-than-tall image, so a 1200x628 image (ratio
                        // 1.91) becomes 640x334. In portrait at 1080 px the width is 0.68 or 0.80
                        // of the screen, giving 864x452 for the same image.
                        int imageWidth = 0;
                        int imageHeight = 0;
                        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            imageWidth = (int) (w / 3.6f);
                            float s = (float) loadedImage.getWidth() / loadedImage.getHeight();
                            if (s > 1f) {
                                imageWidth = (int) (w / 3.0f);
                            }
                            imageHeight = (int) (imageWidth / s);
                            setImageSize(imageWidth, imageHeight, imageView);
                        } else {
                            imageWidth = (int) (w * 0.68);
                            float s = (float) loadedImage.getWidth() / loadedImage.getHeight();
                            if (s > 1f) {
                                imageWidth = (int) (w * 0.80);
                            }
                            imageHeight = (int) (imageWidth / s);
                            setImageSize(imageWidth, imageHeight, imageView);
                        }

                        //image load complete
                        if (mediaLayout != null) {
                            mediaLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Click tracking is attached to the media layout; the callback below forwards each ad
            // click to the listener.
            ad.registerViewForInteraction(mediaLayout);
            ad.setMobulaAdListener(new DuAdDataCallBack() {
                @Override
                public void onAdLoaded(NativeAd ad) {
                }

                @Override
                public void onAdClick() {
                    //ad item click
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                @Override
                public void onAdError(AdError error) {
                }
            });
            // Marks the ad as consumed so the next show() polls a fresh one from the cache.
            pendingAd = null;
        }
    }

    private void bindTitle(NativeAd ad, ViewGroup content) {
        TextView title = (TextView) content.findViewById(R.id.ad_title);
        title.setText(ad.getAdTitle());
        title.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the event name with the slot id under the key sid.
     */
    private void reportEvent(String event) {
        Bundle bd = new Bundle();
        bd.putInt("sid", slotId);
        DuAdNetwork.reportEvent(event, bd);
    }

    /**
     * Takes the oldest cached ad, or returns null when the cache is empty, in which case show()
     * presents the popup without an ad.
     */
    private NativeAd pollAd() {
        removeInvalidAds();
        synchronized (loadedAds) {
            NativeAd ad = null;
            if (!loadedAds.isEmpty()) {
                ad = loadedAds.remove(0);
            }
            return ad;
        }
    }

    private void createDialog() {
        if (popup == null) {
            // Only runs when no popup exists, so a second show() while one is open reuses it
            // without rebinding the buttons.
            popup = new com.duapps.ad.interstitial.AdPopupWindow(activity, R.layout.exit_scene_ad);

            ViewGroup content = (ViewGroup) popup.getContentView();
            closeButton = content.findViewById(R.id.exit_close);
            exitButton = content.findViewById(R.id.exit);
            cancelButton = content.findViewById(R.id.cancel);

            Rect frame = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            // Pads the content by the top of the activity's visible display frame, keeping the
            // layout below the status bar area.
            content.setPadding(0, frame.top, 0, 0);

            View mediaLayout = content.findViewById(R.id.media_layout);
            // Relies on show() having polled first: without an ad the media area starts hidden.
            if (pendingAd == null) {
                mediaLayout.setVisibility(View.GONE);
            } else {
                mediaLayout.setVisibility(View.VISIBLE);
            }

            bindClickListeners();
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (listener != null) {
                        listener.onAdDismissed();
                        // Refills the cache after a dismissal only when a listener is set and no
                        // ad is left.
                        if (loadedAds.isEmpty()) {
                            load();
                        }
                    }
                    if (popup != null) {
                        // Dropping the reference makes the next show() build a new popup.
                        popup = null;
                    }
                }
            });
            popup.setTouchable(true);
            popup.setFocusable(true);
            popup.setOutsideTouchable(false);
            popup.update();
        }
    }

    private void bindClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.dismiss();
                }
                ClickStats.report(activity.getApplicationContext(), "game_exit_close", slotId);
                reportEvent("game_exit_close");
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.dismiss();
                }
                if (listener != null) {
                    ClickStats.report(activity.getApplicationContext(), "game_exit_yes", slotId);
                    reportEvent("game_exit_yes");
                    // onExit runs 100 ms later on the clicking thread's handler, after destory()
                    // below has already released the popup and the ad loader. The listener field
                    // is not cleared, so the callback still fires. Without a listener, exit only
                    // dismisses the popup.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            listener.onExit();
                        }
                    }, 100);
                    destory();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null) {
                    popup.dismiss();
                }
                if (listener != null) {
                    listener.onCancel();
                }
                ClickStats.report(activity.getApplicationContext(), "game_exit_cancel", slotId);
                reportEvent("game_exit_cancel");
            }
        });
    }

    /**
     * Dismisses the popup if it is showing and always drops it, so the next show() rebuilds it;
     * cached ads are kept.
     */
    public void close() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        popup = null;
    }

    /**
     * Releases the ad loader, the cache and the popup and clears the activity; afterwards show()
     * only calls close() and returns.
     */
    public void destory() {
        this.nativeAd.destroy();
        loadedAds.clear();
        if (popup != null) {
            popup.dismiss();
            popup.release();
            popup = null;
        }
        activity = null;
    }

    /**
     * Prefetch ad
     */
    public void fill() {
        if (this.nativeAd != null) {
            this.nativeAd.load();
        }
    }

    /**
     * load ad
     */
    public void load() {
        LogHelper.d("ExitSceneAd", "laod ad");
        // Serves from the cache when possible and reports onAdLoaded right away; a network request
        // starts only when the cache is empty and none is in flight.
        removeInvalidAds();
        if (!loadedAds.isEmpty()) {
            if (listener != null) {
                listener.onAdLoaded();
            }
        } else {
            if (isLoading) {
                LogHelper.d("ExitSceneAd", "ad is loading");
                return;
            }
            loadedAds.clear();
            isLoading = true;
            // Each new request gets its own single timeout retry.
            canRetry = true;
            nativeAd.load();
        }
    }

    public void setAdListener(ExitSceneAdListener listener) {
        this.listener = listener;
    }

    /**
     * Set default background when ad image is loading
     */
    public void setDefaultImageResourceId(int resourceId) {
        defaultImageResourceId = resourceId;
    }

    /**
     * show the popup
     */
    public void show() {
        // With no live activity, show() just drops any popup and returns without calling the
        // listener.
        if (activity == null || activity.isFinishing()) {
            close();
            return;
        }
        // On the UI thread: the popup is a window of the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adPresented = false;
                    // A pendingAd left over from a failed show() is reused; otherwise the next
                    // cached ad is taken, which may be null.
                    if (pendingAd == null) {
                        pendingAd = pollAd();
                    }
                    createDialog();
                    if (pendingAd != null) {
                        registerView(pendingAd);
                    }
                    popup.show();
                    if (listener != null) {
                        listener.onAdPresent();
                    }
                } catch (Exception e) {
                    // Any exception while building, binding or showing the popup is logged and
                    // reported as onAdFail(1001).
                    LogHelper.d("ExitSceneAd", "show ad with exception! e.getMessage : " + e.getMessage());
                    if (listener != null) {
                        listener.onAdFail(1001);
                    }
                }
            }
        });
    }

    /**
     * exit scene ad listener
     */
    public interface ExitSceneAdListener {
        void onAdLoaded();

        void onAdFail(int errorCode);

        void onAdClicked();

        void onAdPresent();

        void onAdDismissed();

        void onExit();

        void onCancel();
    }
}
