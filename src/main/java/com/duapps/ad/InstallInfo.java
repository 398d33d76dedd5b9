/*
 * Holds one install-attribution snapshot as plain fields, filled by AppStatus.getInstallInfo from
 * stored preferences. Only the installer package is looked up live, on each getInstallerPackage
 * call.
 */
package com.duapps.ad;

import android.content.Context;

import com.daldato.library.notify.utils.PackageUtils;

public class InstallInfo {
    private long installTime;
    private long firstActiveTime;
    private String sign;
    private String launchChannel;
    private String referrer;
    private String deeplinkContent;
    /**
     * Set through setRetryCount and read through getRetryCount, despite the differing names.
     */
    private int deeplinkRetryCount;
    private long deepLinkFetchedTime;
    private String androidId;
    /**
     * Kept separate from deeplinkContent: getInstallInfo sets only deeplinkContent, so this stays
     * null unless setDeeplink is called.
     */
    private String deeplink;

    public long getInstallTime() {
        return installTime;
    }

    /**
     * Queried fresh through PackageUtils on each call and never stored; a null answer becomes an
     * empty string.
     */
    public String getInstallerPackage(Context context) {
        String installer = PackageUtils.getPackageInstaller(context, context.getPackageName());
        if (installer == null) {
            installer = "";
        }
        return installer;
    }

    public void setRetryCount(int count) {
        deeplinkRetryCount = count;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSign() {
       return sign;
    }

    public void setFetchedTime(long time) {
        deepLinkFetchedTime = time;
    }

    public void setLaunchChannel(String launchChannel) {
        this.launchChannel = launchChannel;
    }

    public String getLaunchChannel() {
        return launchChannel;
    }

    public void setFirstActiveTime(long time) {
        this.firstActiveTime = time;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setDeeplinkContent(String deeplinkContent) {
        this.deeplinkContent = deeplinkContent;
    }

    public String getDeeplinkContent() {
        return deeplinkContent;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public int getRetryCount() {
        return deeplinkRetryCount;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public long getFetchedTime() {
        return deepLinkFetchedTime;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getDeeplink() {
        return deeplink;
    }
}
