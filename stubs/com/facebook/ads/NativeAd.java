package com.facebook.ads;

import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Facebook Audience Network's NativeAd: one ad of the fill that the stand-in backend
 * holds for a placement ({"id","headline","body","cta","social","rating"}). Registering a view logs
 * the impression; a click on a registered view is the ad's click.
 */
public class NativeAd extends NativeAdBase {
    private final String placementId;
    private final JSONObject fill;
    private NativeAdListener listener;
    private final List<View> registered = new ArrayList<View>();

    NativeAd(String placementId, JSONObject fill) {
        this.placementId = placementId;
        this.fill = fill;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public String getId() {
        return fill.optString("id", null);
    }

    public String getAdHeadline() {
        return fill.optString("headline", null);
    }

    public String getAdBodyText() {
        return fill.optString("body", null);
    }

    public String getAdCallToAction() {
        return fill.optString("cta", null);
    }

    public String getAdSocialContext() {
        return fill.optString("social", null);
    }

    public Rating getAdStarRating() {
        return fill.has("rating") ? new Rating(fill.optDouble("rating")) : null;
    }

    public void registerViewForInteraction(View view) {
        List<View> views = new ArrayList<View>();
        collect(view, views);
        registerViewForInteraction(view, views);
    }

    public void registerViewForInteraction(View view, List<View> clickables) {
        unregisterView();
        for (View v : clickables) {
            v.setOnClickListener(click -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            registered.add(v);
        }
        // The impression is logged as soon as views are registered, while the Audience Network SDK
        // logs it only once the ad shows on screen.
        if (listener != null) {
            listener.onLoggingImpression(this);
        }
    }

    public void unregisterView() {
        for (View v : registered) {
            v.setOnClickListener(null);
        }
        registered.clear();
    }

    public void destroy() {
        unregisterView();
        listener = null;
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
