package com.duapps.ad.base;

import android.content.Context;
import android.net.Uri;

import com.daldato.library.dnet.INetworkProgressListener;
import com.daldato.library.dnet.NetWorkTaskInfo;
import com.daldato.library.dnet.NetworkThreadHelper;
import com.duapps.ad.entity.AdData;
import com.duapps.ad.entity.AdModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the SDK's own ad server: GET {base_url}/ads?sid=&page=&count= answers one page of
 * ads as {"total","pageSize","pageIndex","list":[ad...]}.
 */
public class AdRequestManager {
    private static final String TAG = "AdRequestManager";

    private final Context context;

    private AdRequestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * A new instance per call. It keeps only the application context, so holding one never holds
     * an activity.
     */
    public static AdRequestManager getInstance(Context context) {
        return new AdRequestManager(context);
    }

    /**
     * Asks for page {@code page} of {@code count} ads of slot {@code sid}. The callback runs on
     * the library's network thread.
     */
    public void loadAds(final Integer sid, int page, final AdLoadCallback<AdModel> callback, int count) {
        // onStart always runs first on the caller's thread, even when the request fails at once
        // below.
        callback.onStart();
        String base = DuAdNetwork.getBaseUrl();
        // With no "base_url" in the config and no setBaseUrl, fail with 3001 and send nothing.
        if (base == null) {
            callback.onFail(3001, "no base_url configured");
            return;
        }
        // The builder encodes each value. Example: sid 7, page 1, count 5 gives
        // {base}/ads?sid=7&page=1&count=5.
        String url = Uri.parse(base + "/ads").buildUpon()
                .appendQueryParameter("sid", String.valueOf(sid))
                .appendQueryParameter("page", String.valueOf(page))
                .appendQueryParameter("count", String.valueOf(count))
                .build().toString();
        NetworkThreadHelper.getInstance().commonGet(context, 0, url, new INetworkProgressListener() {
            @Override
            public void onTaskStart(Context context, NetWorkTaskInfo info, long currentBytes) {
            }

            @Override
            public void onUpdateProgress(Context context, NetWorkTaskInfo info, long bytesSoFar) {
            }

            @Override
            public void onTaskEnd(Context context, NetWorkTaskInfo info, byte[] buff) {
                // Any non-200 status or missing body fails with that status.
                if (info.status != 200 || buff == null) {
                    callback.onFail(info.status, "ad request failed: " + info.status);
                    return;
                }
                try {
                    // Bad JSON is reported as 3001, like a missing base URL, not with the HTTP
                    // status.
                    callback.onSuccess(200, parse(sid, new JSONObject(new String(buff, "UTF-8"))));
                } catch (JSONException | java.io.UnsupportedEncodingException e) {
                    LogHelper.e(TAG, "bad ad list", e);
                    callback.onFail(3001, "bad ad list: " + e.getMessage());
                }
            }
        });
    }

    private static AdModel parse(int sid, JSONObject json) throws JSONException {
        AdModel model = new AdModel();
        // Missing totals default to 0.
        model.total = json.optInt("total");
        model.pageSize = json.optInt("pageSize");
        model.pageIndex = json.optInt("pageIndex");
        JSONArray list = json.optJSONArray("list");
        // One timestamp for the whole page, so all its ads share a fetchTime.
        long now = System.currentTimeMillis();
        for (int i = 0; list != null && i < list.length(); i++) {
            // A non-object entry throws and fails the whole page rather than being skipped.
            JSONObject o = list.getJSONObject(i);
            AdData data = new AdData();
            data.id = o.optLong("id");
            data.sid = sid;
            data.pkgName = o.optString("pkgName", null);
            data.title = o.optString("title", null);
            data.body = o.optString("body", null);
            data.callToAction = o.optString("callToAction", null);
            data.coverImageUrl = o.optString("coverImageUrl", null);
            data.iconUrl = o.optString("iconUrl", null);
            data.socialContext = o.optString("socialContext", null);
            data.sourceType = o.optString("sourceType", null);
            data.url = o.optString("url", null);
            data.impressionUrls = strings(o.optJSONArray("impressionUrls"));
            data.clickUrls = strings(o.optJSONArray("clickUrls"));
            data.materialType = o.optInt("materialType");
            data.videoUrl = o.optString("videoUrl", null);
            // 5000 when the ad gives no "keyMillis".
            data.keyMillis = o.optInt("keyMillis", 5000);
            data.fetchTime = now;
            model.adList.add(data);
        }
        return model;
    }

    private static String[] strings(JSONArray array) {
        // A missing array yields an empty array, never null.
        String[] out = new String[array == null ? 0 : array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.optString(i);
        }
        return out;
    }
}
