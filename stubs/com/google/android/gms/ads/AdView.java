package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.duapps.ad.stub.StubBackend;

import org.json.JSONObject;

/**
 * Stand-in for Google Mobile Ads' banner AdView: loadAd takes the first ad of the stand-in
 * backend's "admob" fill for the ad unit and shows its "text"; a click on the banner opens the
 * ad (onAdOpened, onAdLeftApplication). Listener calls come on the main thread.
 */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (listener != null && getChildCount() > 0) {
                listener.onAdOpened();
                listener.onAdLeftApplication();
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Google's throws IllegalStateException if the size or unit ID is unset, and this does not
     * check.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject ad = StubBackend.firstFill("admob", adUnitId);
            if (ad == null) {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
                return;
            }
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText(ad.optString("text"));
            addView(text);
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
