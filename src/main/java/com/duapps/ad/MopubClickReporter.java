/*
 * Sends a single click-tracking request for an ad through the MoPub networking queue, using the
 * ad's click URL and ad unit id. Nothing is sent when the data or its URL is missing or the device
 * is offline. The outcome is only logged.
 */
package com.duapps.ad;

import android.content.Context;

import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.mopub.model.ClickData;
import com.mopub.common.AdFormat;
import com.mopub.network.AdRequest;
import com.mopub.network.AdResponse;
import com.mopub.network.Networking;
import com.mopub.volley.VolleyError;

/**
 * This class is used to report click request to MoPub server.
 * 
 */
public class MopubClickReporter {
	private static final String TAG = MopubClickReporter.class.getSimpleName();

	private Context context = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public MopubClickReporter(Context context) {
		this.context = context;
	}

	/**
	 * 上报点击
	 * 
	 * @param adData
	 */
	public void reportClick(ClickData adData) {
		if (adData == null) {
			return;
		}
		// sendClickReport repeats the null check and also requires a click URL.
		sendClickReport(adData);
	}

	private void sendClickReport(final ClickData adData) {
		if (null == adData || null == adData.clickUrl) {
			LogHelper.d(TAG, "Mopub MopubClickReporter.taskRequest(), 上报MoPub点击数据异常!");
			return;
		}

		// An offline click is dropped here and is not queued for a later retry.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			LogHelper.d(TAG, "Mopub MopubClickReporter.taskRequest(), 上报MoPub点击无网络!");
			return;
		}

		// building AdRequest and setting AdRequest.Listener
		LogHelper.d(TAG, "Mopub click requestURL: " + adData.clickUrl);
		AdRequest request = new AdRequest(adData.clickUrl, AdFormat.NATIVE, adData.adUnitId, context, new AdRequest.Listener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogHelper.d(TAG, "Mopub click fail to report requestURL: " + adData.clickUrl);
			}

			@Override
			public void onSuccess(AdResponse adResponse) {
				LogHelper.d(TAG, "Mopub click success to report requestURL: " + adData.clickUrl);
			}
		});
		// The request runs asynchronously on the shared MoPub queue, so this method returns before
		// either listener method fires.
		Networking.getRequestQueue(context).add(request);
	}
}
