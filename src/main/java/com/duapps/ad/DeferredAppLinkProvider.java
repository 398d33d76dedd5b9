/*
 * Supplies deferred app links to the client library through the Facebook AppLinkData fetch.
 */
package com.duapps.ad;

import android.content.Context;

import com.facebook.applinks.AppLinkData;
import com.ipl.iplclient.basic.IPLLib;

public class DeferredAppLinkProvider implements IPLLib.DeferredLinkFetcher {

    @Override
    public void fetchDeferredLink(Context context, String appId, AppLinkData.CompletionHandler handler) {
        // With the flag off, nothing is fetched and the handler is never called.
        if (LogConfig.deferredLinkEnabled) {
            AppLinkData.fetchDeferredAppLinkData(context, appId, handler);
        }
    }
}
