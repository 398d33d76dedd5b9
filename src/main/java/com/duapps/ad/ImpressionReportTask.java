/*
 * Snapshots the impression fields of an ad, including its array of impression URLs, into
 * ImpressionData when constructed. When run, it hands that snapshot to MopubImpressionReporter,
 * which sends one request per URL.
 */
package com.duapps.ad;

import android.content.Context;

import com.duapps.ad.mopub.model.ImpressionData;
import com.duapps.ad.mopub.model.MPData;

/**
 * This class represents a runnable "Impression report task".
 */
public class ImpressionReportTask implements Runnable {

	private Context context = null;
	private ImpressionData impressionData = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param adData
	 */
	public ImpressionReportTask(Context context, MPData adData) {
		// With a null argument the snapshot stays null, and run() then reaches reportImpression
		// with null, which returns at once.
		if (null == adData || null == context) {
			return;
		}

		this.context = context;
		impressionData = new ImpressionData();
		impressionData.adUnitId = adData.adUnitId;
		impressionData.clickUrl = adData.clickUrl;
		impressionData.impressionUrls = adData.impressionUrls;
		impressionData.extraData = adData.extraData;
	}

	@Override
	public void run() {
		MopubImpressionReporter mir = new MopubImpressionReporter(context);
		mir.reportImpression(impressionData);
	}
}
