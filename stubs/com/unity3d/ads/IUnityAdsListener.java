package com.unity3d.ads;

/** Stand-in for Unity Ads' IUnityAdsListener (the SDK cannot be had here). */
public interface IUnityAdsListener {
    void onUnityAdsReady(String placementId);

    void onUnityAdsStart(String placementId);

    void onUnityAdsError(UnityAds.UnityAdsError error, String message);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState state);
}
