/*
 * Wraps whatever object describes a banner's size and reports its width and height. When that
 * object is a Google Mobile Ads AdSize, every getter delegates to it; otherwise each getter falls
 * back to the width or height field.
 */
package com.duapps.ad;

import android.content.Context;

/**
 * <p/>
 * 定义banner广告展示区大小
 */
public class AdSize {

    /**
     * Any object may be passed in, but only a Google Mobile Ads AdSize is recognised; any other
     * value, including null, makes every getter return a field value.
     */
    private Object source;
    private int width;
    private int height;

    public AdSize(Object source) {
        this.source = source;
    }

    /**
     * 获取广告条的高度（dp单位）
     */
    public int getHeight() {
        if (source instanceof com.google.android.gms.ads.AdSize) {
            return ((com.google.android.gms.ads.AdSize) source).getHeight();
        }
        return height;
    }

    /**
     * 获取广告条高度（px单位）
     */
    public int getHeightInPixels(Context context) {
        if (source instanceof com.google.android.gms.ads.AdSize) {
            return ((com.google.android.gms.ads.AdSize) source).getHeightInPixels(context);
        }
        // Outside the Google case the pixel getters return the same field as the dp getters, with
        // no use of the context.
        return height;
    }

    /**
     * 获取广告条的宽度（dp单位）
     */
    public int getWidth() {
        if (source instanceof com.google.android.gms.ads.AdSize) {
            return ((com.google.android.gms.ads.AdSize) source).getWidth();
        }
        return width;
    }

    /**
     * 获取广告条宽度（px单位）
     */
    public int getWidthInPixels(Context context) {
        if (source instanceof com.google.android.gms.ads.AdSize) {
            return ((com.google.android.gms.ads.AdSize) source).getWidthInPixels(context);
        }
        return width;
    }

}
