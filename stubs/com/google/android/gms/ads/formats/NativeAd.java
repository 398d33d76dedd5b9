package com.google.android.gms.ads.formats;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Mobile Ads' old native format base: an ad of the stand-in backend's fill
 * ({"headline","body","cta","images":[url],"icon"}). performClick is the user's click on it: the
 * loader's ad listener hears onAdOpened.
 */
public abstract class NativeAd {
    public abstract static class Image {
        public abstract Uri getUri();
    }

    final JSONObject fill;
    private final AdListener adListener;
    private boolean destroyed;

    NativeAd(JSONObject fill, AdListener adListener) {
        this.fill = fill;
        this.adListener = adListener;
    }

    static Image image(final String url) {
        return url == null ? null : new Image() {
            @Override
            public Uri getUri() {
                return Uri.parse(url);
            }
        };
    }

    public CharSequence getHeadline() {
        return fill.optString("headline", null);
    }

    public CharSequence getBody() {
        return fill.optString("body", null);
    }

    public CharSequence getCallToAction() {
        return fill.optString("cta", null);
    }

    public List<Image> getImages() {
        List<Image> images = new ArrayList<Image>();
        JSONArray urls = fill.optJSONArray("images");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            images.add(image(urls.optString(i)));
        }
        return images;
    }

    public void performClick(Bundle clickData) {
        if (!destroyed && adListener != null) {
            adListener.onAdOpened();
            adListener.onAdLeftApplication();
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
