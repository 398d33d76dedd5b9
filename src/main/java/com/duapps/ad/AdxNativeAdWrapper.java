/*
 * Holds one Google native ad, either an app-install ad or a content ad depending on the
 * constructor used, and reads common fields from whichever is set, the install ad first. Text
 * getters return String.valueOf of the SDK's value, image getters return a URI string or null, and
 * destroy passes the call to the held ad.
 */
package com.duapps.ad;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.List;

/**
 * Wrap Google Adx NativeAd.
 * Acts as an instance holder for {@link NativeAppInstallAd} or {@link NativeContentAd}
 */
public class AdxNativeAdWrapper {
    public NativeAppInstallAd appInstallAd;
    public NativeContentAd contentAd;

    public AdxNativeAdWrapper(NativeAppInstallAd appInstallAd) {
        this.appInstallAd = appInstallAd;
    }

    public AdxNativeAdWrapper(NativeContentAd contentAd) {
        this.contentAd = contentAd;
    }

    public boolean hasInstallAd() {
        return appInstallAd != null;
    }

    public boolean hasContentAd() {
        return contentAd != null;
    }

    public String getTitle() {
        // String.valueOf on a null headline yields the text "null", not null; only a wrapper
        // holding neither ad returns null. The body and call-to-action getters behave the same
        // way.
        if (hasInstallAd()) {
            return String.valueOf(appInstallAd.getHeadline());
        } else if (hasContentAd()) {
            return String.valueOf(contentAd.getHeadline());
        } else {
            return null;
        }
    }

    public String getBody() {
        if (hasInstallAd()) {
            return String.valueOf(appInstallAd.getBody());
        } else if (hasContentAd()) {
            return String.valueOf(contentAd.getBody());
        } else {
            return null;
        }
    }

    public String getCallToAction() {
        if (hasInstallAd()) {
            return String.valueOf(appInstallAd.getCallToAction());
        } else if (hasContentAd()) {
            return String.valueOf(contentAd.getCallToAction());
        } else {
            return null;
        }
    }

    /**
     * Only the first image counts; a null or empty image list leaves the result null.
     */
    public String getImageUrl() {
        String url = null;
        if (hasInstallAd()) {
            List<NativeAd.Image> imageList = appInstallAd.getImages();
            if (imageList != null && imageList.size() > 0) {
                url = imageList.get(0).getUri().toString();
            }
        } else if (hasContentAd()) {
            List<NativeAd.Image> imageList = contentAd.getImages();
            if (imageList != null && imageList.size() > 0) {
                url = imageList.get(0).getUri().toString();
            }
        }
        return url;
    }

    /**
     * An install ad gives its icon; a content ad has a logo instead, and falls back to its first
     * image when the logo is missing.
     */
    public String getIconUrl() {
        String url = null;
        if (hasInstallAd()) {
            NativeAd.Image image = appInstallAd.getIcon();
            if (image != null) {
                url = image.getUri().toString();
            }
        } else if (hasContentAd()) {
            NativeAd.Image image = contentAd.getLogo();
            if (image != null) {
                url = image.getUri().toString();
            } else {
                List<NativeAd.Image> imageList = contentAd.getImages();
                if (imageList != null && imageList.size() > 0) {
                    url = imageList.get(0).getUri().toString();
                }
            }
        }
        return url;
    }

    /**
     * Only install ads carry a rating; a missing rating or a content ad yields the default 4.5.
     * Example: a rating of 4.2 unboxes to the double 4.2 and returns 4.2f.
     */
    public float getStarRating() {
        if (hasInstallAd()) {
            Double starRating = appInstallAd.getStarRating();
            if (starRating != null) {
                return (float) (starRating + 0d);
            }
        }
        return 4.5f;
    }

    /**
     * Destroys whichever ad is set; the fields are not cleared, so hasInstallAd and hasContentAd
     * still answer true afterwards.
     */
    public void destroy() {
        if (contentAd != null) {
            contentAd.destroy();
        }
        if (appInstallAd != null) {
            appInstallAd.destroy();
        }
    }
}
