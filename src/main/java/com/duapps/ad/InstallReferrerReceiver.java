/*
 * Handles install referrer broadcasts and marks the user as non-organic in both DuOuterAdNetwork
 * and AdConfigManager when attribution says so. A user ADLimitConfigMgr already treats as
 * non-organic is left alone. One IPLLib treats as non-organic is marked at once. Otherwise the
 * broadcast goes to the IPL library's own receiver, and a Google Play install referrer that is
 * non-empty and lacks "organic" marks the user.
 */
package com.duapps.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.DuOuterAdNetwork;
import com.duapps.ad.base.AdConfigManager;
import com.duapps.ad.base.LogHelper;
import com.ipl.iplclient.basic.IPLLib;

public class InstallReferrerReceiver extends BroadcastReceiver {

	private static final String logTag = InstallReferrerReceiver.class.getSimpleName();

	private final com.ipl.iplclient.receiver.InstallReferrerReceiver iplReceiver = new com.ipl.iplclient.receiver.InstallReferrerReceiver();

	/**
	 * 设置为非自然量
	 */
	private void markNonOrganic(Context context) {
		// With a null context only an error is logged and nothing is recorded.
		if (null == context) {
			Log.e("DU-referrer", "referrer not received!!!");
		} else {
			DuOuterAdNetwork.getInstance().setIsOrganicUser(context, false);

			AdConfigManager.getInstance(context).setOrganicUser(false);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogHelper.d(logTag, "receive referrer");

		if (null != context && !ADLimitConfigMgr.isOrganicUser(context)) {// 非自然量
			LogHelper.d(logTag, "already non-organ");
		} else if (!IPLLib.isOrganicUser()) {
			markNonOrganic(context);
		} else {
			iplReceiver.onReceive(context, intent);

			if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
				String referrer = intent.getStringExtra("referrer");
				if (!TextUtils.isEmpty(referrer) && !referrer.contains("organic")) {
					// 非自然量
					LogHelper.d(logTag, "set to non-organ");
					markNonOrganic(context);
				}
			}
		}
	}

}
