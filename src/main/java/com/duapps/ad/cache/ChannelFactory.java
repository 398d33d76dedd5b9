/*
 * Turns a configured channel name into the loader that fetches rewarded videos from that network
 * for a given slot and context. Each known name is matched exactly. Except for "download", a
 * loader is built only when SystemUtils.isClassPresent reports a class from that network's SDK,
 * and a warning is logged when it does not. Unknown names and absent SDK classes both return null,
 * which callers must handle. filterSupportedChannels narrows a configured list to the names in
 * VideoChannels.supportedChannels.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频渠道加载工厂类
 */
public class ChannelFactory {
    private static final String TAG = ChannelFactory.class.getSimpleName();

    /**
     * 根据渠道名加载渠道对应的广告请求信息
     */
    public static AbstractAdLoader<AdLoadListener> createChannel(int sid, String channel, Context context) {
        AbstractAdLoader<AdLoadListener> loader;
        if ("download".equals(channel)) {
            // The download channel has no class check and is created whenever its name matches.
            loader = new DownloadVideoLoader(context, sid);
        } else if ("facebook".equals(channel)) {
            // Each check names a class from the matching network SDK, so its loader is constructed
            // only when that class can be found.
            if (SystemUtils.isClassPresent("com.facebook.ads.RewardedVideoAdListener")) {
                loader = new FacebookVideoLoader(context, sid);
            } else {
                Log.w("AD_CHANNEL_ERROR", "Facebook rewarded video ad class not found");
                loader = null;
            }
        } else if ("admobv".equals(channel)) {
            if (SystemUtils.isClassPresent("com.google.android.gms.ads.reward.RewardedVideoAd")) {
                loader = new AdMobVideoLoader(context, sid);
            } else {
                Log.w("AD_CHANNEL_ERROR", "AdMob rewarded video ad class not found");
                loader = null;
            }
        } else if ("unity".equals(channel)) {
            if (SystemUtils.isClassPresent("com.unity3d.ads.IUnityAdsListener")) {
                loader = new UnityAdLoader(context, sid);
            } else {
                Log.w("AD_CHANNEL_ERROR", "Unity rewarded video ad class not found");
                loader = null;
            }
        } else if ("vungle".equals(channel)) {
            if (SystemUtils.isClassPresent("com.vungle.publisher.VungleAdEventListener")) {
                loader = new VungleAdLoader(context, sid);
            } else {
                Log.w("AD_CHANNEL_ERROR", "Vungle rewarded video ad class not found");
                loader = null;
            }
        } else if ("intowow".equals(channel)) {
            if (SystemUtils.isClassPresent("com.intowow.sdk.RewardedVideoAd")) {
                loader = new IntowowRewardedLoader(context, sid);
            } else {
                Log.w("AD_CHANNEL_ERROR", "Intowow rewarded video ad class not found");
                loader = null;
            }
        } else if ("ironsource".equals(channel)) {
            if (SystemUtils.isClassPresent("com.ironsource.mediationsdk.sdk.RewardedVideoListener")) {
                loader = new IronSourceRewardedLoader(context, sid);
            } else {
                Log.w("AD_CHANNEL_ERROR", "IronSource rewarded video ad class not found");
                loader = null;
            }
        }else if ("applovinvideo".equals(channel)) {
            if (SystemUtils.isClassPresent("com.applovin.sdk.AppLovinSdk")) {
                loader = new AppLovinVideoLoader(context, sid);
            } else {
                Log.w("AD_CHANNEL_ERROR", "Applovin rewarded video ad class not found");
                loader = null;
            }
        } else {
            "Unsupport error video channel:".concat(String.valueOf(channel));
            AdConfig.isLogEnabled();
            // Names not matched above, including null, produce no loader.
            loader = null;
        }
        return loader;
    }

    /**
     * Keeps the input order and any duplicates and drops names not in supportedChannels; e.g.
     * ["unity", "foo", "unity"] gives ["unity", "unity"] when unity is listed and foo is not. An
     * empty list yields an empty list.
     */
    static List<String> filterSupportedChannels(List<String> channels) {
        List<String> useables = new ArrayList<String>(VideoChannels.supportedChannels.length);
        List<String> supported = Arrays.asList(VideoChannels.supportedChannels);
        String channel;
        for (int i = 0; i < channels.size(); i++) {
            channel = channels.get(i);
            if (supported.contains(channel)) {
                useables.add(channel);
            }
        }
        return useables;
    }
}
