/*
 * Sends MoPub impression-tracking requests for one ad. Each URL in the ad's impressionUrls array
 * gets its own request on the MoPub networking queue, tagged with the ad unit id. Nothing is sent
 * when the URL array is missing or the device is offline, and results are only logged.
 */
package com.duapps.ad;

import android.content.Context;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.mopub.model.ImpressionData;
import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This class is used to report MoPu SDK impression request to MoPub server.
 * 
 */
public class MopubImpressionReporter {
	private static final String TAG = MopubImpressionReporter.class.getSimpleName();

	private Context context = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MopubImpressionReporter(Context context) {
		this.context = context;
	}

	/**
	 * 上报展示
	 * 
	 * @param adData
	 */
	public void reportImpression(ImpressionData adData) {
		if (adData == null) {
			return;
		}
		reportImpressions(adData);
	}

	/**
	 * Builds one request for a single URL; adData supplies only the ad unit id here.
	 */
	private void sendImpressionRequest(final ImpressionData adData, final String url) {
		// building AdRequest and setting AdRequest.Listener
		AdRequest request = new AdRequest(url, AdFormat.NATIVE, adData.adUnitId, context, new AdRequest.Listener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogHelper.d(TAG, "Mopub Impression fail to report requestURL: " + url);

			}

			@Override
			public void onSuccess(AdResponse adResponse) {
				LogHelper.d(TAG, "Mopub Impression success to report requestURL: " + url);
			}
		});
		// The request is asynchronous, so this method returns before the listener reports success
		// or failure.
		Networking.getRequestQueue(context).add(request);
	}

	private void reportImpressions(final ImpressionData adData) {
		if (null == adData || null == adData.impressionUrls) {
			LogHelper.d(TAG, "Mopub MopubClickReporter.taskRequest(), 上报MoPub展示数据异常!");
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(context)) {
			LogHelper.d(TAG, "Mopub MopubImpressionReporter.taskRequest(), 上报MoPub展示无网络!");
			return;
		}

		JSONArray urls = adData.impressionUrls;

		try {
			int len = urls.length();
			// An empty array sends nothing. If reading an entry throws JSONException the loop
			// stops there, but requests already added to the queue still go out.
			for (int i = 0; i < len; i++) {
				String url = urls.getString(i);
				LogHelper.d(TAG, "Mopub Impression requestURL: " + url);

				sendImpressionRequest(adData, url);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
