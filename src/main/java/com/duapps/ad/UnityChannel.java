package com.duapps.ad;

import android.content.Context;

import com.duapps.ad.base.AdDataSource;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.mopub.model.MPData;
import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one MoPub native ad of an ad unit into MPData: a MoPub ad request to the configured
 * MoPub ad URL, answered with the ad's JSON (title, text, cta, iconimage, mainimage, clk,
 * starrating, imptracker).
 */
public class UnityChannel implements Runnable {
    private final Context context;
    private final String adUnitId;
    private final AdLoadCallback<MPData> callback;

    public UnityChannel(Context context, String adUnitId, int sid, AdLoadCallback<MPData> callback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.callback = callback;
    }

    @Override
    public void run() {
        String url = AdDataSource.getInstance(context).getMopubAdUrl();
        // A missing URL fails at once with 3001, the same code as an unparsable answer.
        if (url == null) {
            callback.onFail(3001, "no mopub_ad_url configured");
            return;
        }
        // The ad unit id goes in the query string and again as the request's own id.
        Networking.getRequestQueue(context).add(new AdRequest(url + "?id=" + adUnitId, AdFormat.NATIVE,
                adUnitId, context, new AdRequest.Listener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // String.valueOf turns a null message into the text "null".
                        callback.onFail(error.getStatusCode(), String.valueOf(error.getMessage()));
                    }

                    @Override
                    public void onSuccess(AdResponse response) {
                        try {
                            // Reports 200 for any body that parses, whatever status the response
                            // carried.
                            callback.onSuccess(200, parse(new JSONObject(response.getStringBody())));
                        } catch (JSONException e) {
                            callback.onFail(3001, "bad MoPub ad: " + e.getMessage());
                        }
                    }
                }));
    }

    private MPData parse(JSONObject json) throws JSONException {
        MPData data = new MPData();
        data.adUnitId = adUnitId;
        // title is the one required field: without it getString throws and the load fails; the
        // others fall back to null or 4.5.
        data.title = json.getString("title");
        data.body = json.optString("text", null);
        // The call to action is read from "ctatext".
        data.callToAction = json.optString("ctatext", null);
        data.iconUrl = json.optString("iconimage", null);
        data.coverImageUrl = json.optString("mainimage", null);
        data.clickUrl = json.optString("clk", null);
        // 4.5 when absent, the same rating ContentlessNativeAd reports.
        data.starRating = (float) json.optDouble("starrating", 4.5);
        // null when absent or not an array.
        data.impressionUrls = json.optJSONArray("imptracker");
        return data;
    }
}
