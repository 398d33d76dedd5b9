/*
 * Adapts a Facebook native ad to the app's NativeAd interface: most getters forward to the wrapped
 * ad, and the rest return fixed values or null. The constructor hooks an internal listener onto
 * the Facebook ad, so its errors and clicks reach the callback set through setMobulaAdListener.
 * Each click is also recorded through ClickStats, using a FacebookData snapshot built once at
 * construction.
 */
package com.duapps.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.duapps.ad.entity.FacebookData;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.stats.AdStatsData;
import com.duapps.ad.stats.ClickStats;
import com.facebook.ads.Ad;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;

import java.util.List;

/**
 * Wrapper class for Facebook's ad.
 */
public class FacebookNativeAdWrapper implements NativeAd {
	private com.facebook.ads.NativeAd facebookAd;
	private DuAdDataCallBack callback;

	private Context context;
	@SuppressWarnings("unused")
	private String slotId;
	private FacebookData data;
	private int sid;

	/**
	 * Creats a mobula ad instance using facebook's ad data.
	 * 
	 * @param nativeAd
	 *            facebook's ad
	 * @param context
	 *            context
	 */
	public FacebookNativeAdWrapper(com.facebook.ads.NativeAd nativeAd, Context context, String slotId, int sid) {
		super();
		facebookAd = nativeAd;
		this.context = context;
		this.sid = sid;
		// adListener is a field initializer, which Java runs before the constructor body, so the
		// listener passed here is already set.
		facebookAd.setAdListener(adListener);
		this.slotId = slotId;
		// The snapshot carries the sid so that click stats can be attributed to this slot.
		data = new FacebookData(nativeAd);
		data.sid = sid;
	}

	private NativeAdListener adListener = new NativeAdListener() {

		@Override
		public void onMediaDownloaded(Ad ad) {
		}

		@Override
		public void onLoggingImpression(Ad ad) {
		}

		@Override
		public void onError(Ad ad, com.facebook.ads.AdError error) {
			// A missing Facebook error becomes the generic UNKNOW_ERROR; otherwise its code and
			// message are copied into the app's own AdError.
			if (null == error) {
				callback.onAdError(AdError.UNKNOW_ERROR);
			} else {
				callback.onAdError(new com.duapps.ad.AdError(error.getErrorCode(), error.getErrorMessage()));
			}

		}

		@Override
		public void onAdLoaded(Ad ad) {
		}

		@Override
		public void onAdClicked(Ad ad) {
			// The click is recorded in stats even when no callback has been set.
			if (callback != null) {
				callback.onAdClick();
			}
			ClickStats.reportClick(context, new AdStatsData(data));
		}
	};

	@Override
	public void registerViewForInteraction(View view) {
		facebookAd.registerViewForInteraction(view);
	}

	@Override
	public void registerViewForInteraction(View view, List<View> viewList) {
		facebookAd.registerViewForInteraction(view, viewList);
	}

	@Override
	public void setMobulaAdListener(DuAdDataCallBack callback) {
		this.callback = callback;
	}

	@Override
	public String getSourceType() {
		return "facebook";
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (null == o || !(o instanceof FacebookNativeAdWrapper)) {
			return false;
		}
		FacebookNativeAdWrapper mobon = (FacebookNativeAdWrapper) o;
		// Two null headlines are equal, as hashCode treats a null headline as 0.
		return TextUtils.equals(facebookAd.getAdHeadline(), mobon.getAdTitle());
	}

	@Override
	public int hashCode() {
		// The hash depends only on the headline, which matches equals: two wrappers with the same
		// headline give the same value, and a null headline gives 31.
		int hashCurCode = null == facebookAd.getAdHeadline() ? 0 : facebookAd.getAdHeadline().hashCode();
		return 31 + hashCurCode;
	}

	@Override
	public void destroy() {
		facebookAd.destroy();
	}

	@Override
	public void unregisterView() {
		facebookAd.unregisterView();
	}

	@Override
	public String getAdSource() {
		return "facebook";
	}

	@Override
	public String getAdBody() {
		return facebookAd.getAdBodyText();
	}

	@Override
	public String getAdCallToAction() {
		return facebookAd.getAdCallToAction();
	}

	@Override
	public String getAdSocialContext() {
		return facebookAd.getAdSocialContext();
	}

	@Override
	public float getAdStarRating() {
		NativeAdBase.Rating rating = facebookAd.getAdStarRating();
		// 4.5 is returned when Facebook supplies no rating; otherwise the rating's double value is
		// narrowed to float.
		float result = 4.5F;
		if (rating != null) {
			result = (float) rating.getValue();
		}
		return result;
	}

	@Override
	public String getAdTitle() {
		return facebookAd.getAdHeadline();
	}

	@Override
	public int getAdChannelType() {
		return 2;
	}

	@Override
	public Object getRealData() {
		return facebookAd;
	}

	@Override
	public String getGifUrl() {
		return null;
	}

	@Override
	public int getSid() {
		return sid;
	}

	@Override
	public int getAdmobAdType() {
		return -1;
	}

	@Override
	public DuVideoController getVideoController() {
		return null;
	}

	@Override
	public String getPkgName() {
		return null;
	}

	@Override
	public String getBrand() {
		return null;
	}

	@Override
	public String getId() {
		return facebookAd.getId();
	}

	@Override
	public String getAdCoverImageUrl() {
		return null;
	}

	@Override
	public String getAdIconUrl() {
		return null;
	}

	@Override
	public View getCardView() {
		return null;
	}
}
