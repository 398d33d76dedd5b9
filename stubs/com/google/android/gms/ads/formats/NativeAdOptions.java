package com.google.android.gms.ads.formats;

/** Stand-in for Google Mobile Ads' NativeAdOptions. */
public class NativeAdOptions {
    public static final int ORIENTATION_LANDSCAPE = 2;

    public final boolean returnUrlsForImageAssets;
    public final int imageOrientation;

    private NativeAdOptions(Builder builder) {
        returnUrlsForImageAssets = builder.returnUrls;
        imageOrientation = builder.orientation;
    }

    public static class Builder {
        private boolean returnUrls;
        private int orientation;

        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            this.returnUrls = returnUrls;
            return this;
        }

        public Builder setImageOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
