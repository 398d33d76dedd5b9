package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

import com.duapps.ad.stub.StubBackend;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's deferred app links: the stand-in backend's "applinks" fill for
 * the app id holds the link as "target_url"; without one the handler gets null.
 */
public class AppLinkData {
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Uri targetUri;

    private AppLinkData(Uri targetUri) {
        this.targetUri = targetUri;
    }

    public Uri getTargetUri() {
        return targetUri;
    }

    public static void fetchDeferredAppLinkData(Context context, String applicationId, CompletionHandler handler) {
        JSONObject link = StubBackend.firstFill("applinks", applicationId);
        // Answers at once here, while the SDK fetches in the background.
        handler.onDeferredAppLinkDataFetched(link == null ? null : new AppLinkData(Uri.parse(link.optString("target_url"))));
    }
}
