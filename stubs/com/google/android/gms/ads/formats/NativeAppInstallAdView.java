package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

/** Stand-in for Google Mobile Ads' NativeAppInstallAdView. */
public class NativeAppInstallAdView extends NativeAdView {
    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public void setCallToActionView(View view) {
        bindCallToAction(view);
    }

    /**
     * Ignored here, while Google's registers it.
     */
    public void setHeadlineView(View view) {
    }
}
