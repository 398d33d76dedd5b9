package com.duapps.ad.admob;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * An AdMob native ad of the content or the app-install format, as an ad's real data.
 */
public class AdmobNativeAd {
    /**
     * Either field may be null, so readers must check both.
     */
    public NativeContentAd contentAd;
    public NativeAppInstallAd appInstallAd;
}
