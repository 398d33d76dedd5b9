package com.ipl.iplclient.basic;

import android.content.Context;

import com.daldato.DXStatService.stat.LcService;
import com.duapps.ad.AppStatus;
import com.duapps.ad.InstallInfo;
import com.duapps.ad.ReportListener;
import com.facebook.applinks.AppLinkData;

import org.json.JSONObject;

/**
 * Stand-in for the attribution library (not served by any registry): only what this SDK calls,
 * and init, which the app's start hands the SDK's report listener and deferred-link fetcher.
 * Its verdict comes from the install referrer its receiver got: organic unless a referrer names
 * a medium other than "organic". The referrer and the deferred deep link that init fetches are
 * stored in AppStatus and reported ("ipl_deep_link" for the link), off the main thread, with the
 * install snapshot once both are stored; a referrer also has the listener confirm the organic
 * state. The period status is an alive report at most once a day.
 */
public class IPLLib {
    /** The library's config; g is the report server. */
    public static class c {
        public String g;
    }

    public interface Callback<T> {
        void onResult(T value);
    }

    /** What the library knows of the client when the install snapshot is stored. */
    public static class ClientInfo {
        public long firstActiveTime;
        public String sign;
        public String launchChannel;
    }

    public interface DeferredLinkFetcher {
        void fetchDeferredLink(Context context, String appId, AppLinkData.CompletionHandler handler);
    }

    private static volatile Context context;
    private static volatile String referrer;
    private static volatile ReportListener listener;
    private static long launchTime;
    private static long lastPeriodReport;

    public static void init(final Context context, final ReportListener reportListener, DeferredLinkFetcher fetcher) {
        IPLLib.context = context;
        listener = reportListener;
        launchTime = System.currentTimeMillis();
        fetcher.fetchDeferredLink(context, context.getPackageName(), new AppLinkData.CompletionHandler() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData data) {
                if (data != null) {
                    final String link = String.valueOf(data.getTargetUri());
                    AppStatus.getInstance(context).saveDeeplink(link);
                    report(() -> reportListener.reportKeyValue("ipl_deep_link", link));
                }
            }
        });
    }

    /** Runs the report off the main thread, then reports the install snapshot if it can be built. */
    private static void report(final Runnable report) {
        new Thread(() -> {
            report.run();
            ClientInfo client = new ClientInfo();
            client.firstActiveTime = launchTime;
            client.launchChannel = LcService.getLc(context);
            InstallInfo info = AppStatus.getInstance(context).getInstallInfo(client);
            if (info != null) {
                listener.reportInstallInfo(info);
            }
        }).start();
    }

    public static boolean isOrganicUser() {
        return referrer == null || referrer.isEmpty() || referrer.contains("utm_medium=organic");
    }

    /** Called by the library's receiver. */
    public static void onReferrer(String value) {
        referrer = value;
        if (listener != null && value != null && !value.isEmpty()) {
            final AppStatus status = AppStatus.getInstance(context);
            status.saveReferrerInfo(status.buildReferrerInfo(value));
            report(() -> listener.reportReferrer(status.getReferrerInfo()));
            listener.checkOrganic();
        }
    }

    public static void confirmIsOrganicUser(Callback<Boolean> callback) {
        callback.onResult(isOrganicUser());
    }

    public static long getLaunchTime() {
        return launchTime;
    }

    public static void reportJson(JSONObject json) {
        if (listener != null) {
            listener.reportJson(json);
        }
    }

    public static synchronized void tryReportPeriodStatus() {
        long now = System.currentTimeMillis();
        if (listener != null && now - lastPeriodReport >= 24 * 60 * 60 * 1000L) {
            lastPeriodReport = now;
            listener.reportAlive();
        }
    }
}
