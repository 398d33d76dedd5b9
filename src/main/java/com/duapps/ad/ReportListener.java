package com.duapps.ad;

import android.content.Context;

import org.json.JSONObject;

/**
 * What the attribution library reports through; IplReporter sends each report on.
 */
public interface ReportListener {
    void reportInstaller(Context context);

    void reportActive(ActiveLevel activeLevel);

    void reportInstallInfo(InstallInfo installInfo);

    void reportReferrer(ReferrerInfo referrerInfo);

    void reportUnused(String aid);

    void reportSign(String sign);

    void reportKeyValue(String k, String v);

    void reportJson(JSONObject json);

    void reportAlive();

    void checkOrganic();
}
