/*
 * Copies the click fields of an ad into a ClickData snapshot at construction and, when run, hands
 * that snapshot to MopubClickReporter to send.
 */
package com.duapps.ad;

import android.content.Context;

import com.duapps.ad.mopub.model.ClickData;
import com.duapps.ad.mopub.model.MPData;

/**
 * This class represents a runnable "click report task".
 */
public class ClickReportTask implements Runnable {

	private Context context = null;
	private ClickData clickData = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param adData
	 */
	public ClickReportTask(Context context, MPData adData) {
		// With a null argument nothing is copied, so run() passes a null ClickData and reportClick
		// returns without sending.
		if (null == adData || null == context) {
			return;
		}

		this.context = context;
		clickData = new ClickData();
		clickData.adUnitId = adData.adUnitId;
		clickData.clickUrl = adData.clickUrl;
		clickData.extraData = adData.extraData;
	}

	@Override
	public void run() {
		MopubClickReporter mcr = new MopubClickReporter(context);
		mcr.reportClick(clickData);
	}
}
