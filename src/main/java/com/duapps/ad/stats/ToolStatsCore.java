package com.duapps.ad.stats;

import android.content.Context;

import com.daldato.library.dnet.INetworkProgressListener;
import com.daldato.library.dnet.NetWorkTaskInfo;
import com.daldato.library.dnet.NetworkThreadHelper;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Collections;

/**
 * Uploads stats events to the SDK's stats server: POST {base_url}/stats with
 * {"type", "data", "count", "ts"}; data is the event's own JSON text.
 */
public class ToolStatsCore {
    private static final String TAG = "ToolStatsCore";

    private final Context context;

    private ToolStatsCore(Context context) {
        // Only the application context is kept, so no activity is held.
        this.context = context.getApplicationContext();
    }

    public static ToolStatsCore getInstance(Context context) {
        // A new instance each call; none is shared or cached.
        return new ToolStatsCore(context);
    }

    public void reportEvent(String type, String json, int count) {
        String base = DuAdNetwork.getBaseUrl();
        // With no base_url the event is dropped, not queued.
        if (base == null) {
            return;
        }
        byte[] body;
        try {
            // data is put as a string, so the event JSON arrives escaped:
            // {"type":"stats","data":"{\"key\":\"poll\"}","count":1,"ts":...}.
            body = new JSONObject().put("type", type).put("data", json).put("count", count)
                    .put("ts", System.currentTimeMillis()).toString().getBytes(Charset.forName("UTF-8"));
        } catch (JSONException e) {
            LogHelper.e(TAG, "bad event " + type, e);
            return;
        }
        // Sent with IGNORE: the answer is only logged, never retried.
        NetworkThreadHelper.getInstance().commonPost(context, 0, base + "/stats", body, null, null,
                Collections.singletonMap("Content-Type", "application/json"), IGNORE);
    }

    static final INetworkProgressListener IGNORE = new INetworkProgressListener() {
        @Override
        public void onTaskStart(Context context, NetWorkTaskInfo info, long currentBytes) {
        }

        @Override
        public void onUpdateProgress(Context context, NetWorkTaskInfo info, long bytesSoFar) {
        }

        @Override
        public void onTaskEnd(Context context, NetWorkTaskInfo info, byte[] buff) {
            // Only the URL and status are logged; the response body is not read.
            LogHelper.d(TAG, info.url + " -> " + info.status);
        }
    };
}
