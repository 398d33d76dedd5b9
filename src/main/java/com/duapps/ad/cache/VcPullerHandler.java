package com.duapps.ad.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.base.DuAdNetwork;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Pulls the video config (message 9) every 8 hours: GET {base_url}/video/config?env= answers
 * {"responseHeader":{"status"},"response":{"configs":[{"sid","config"}...]}}; each slot's entry is
 * stored for ChannelConfig and the channels hear event 9 "config update".
 */
public class VcPullerHandler extends Handler {
    /**
     * 8 h x 60 min x 60 s x 1000 = 28,800,000 ms.
     */
    private static final long PERIOD = 8 * 60 * 60 * 1000L;
    /**
     * Static, so the value set last is used by every later pull of every handler.
     */
    private static String environment = "prod";

    public final Context context;

    public VcPullerHandler(Context context, Looper looper) {
        super(looper);
        this.context = context;
    }

    public static void setEnvironment(String env) {
        environment = env;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 9) {
            return;
        }
        // Drops any pending pull before queueing the next one, so only one stays scheduled however
        // often message 9 is sent.
        removeMessages(9);
        // Queued before the early returns below, so a pull skipped for no base_url or no network
        // still tries again 8 hours later.
        sendEmptyMessageDelayed(9, PERIOD);
        String base = DuAdNetwork.getBaseUrl();
        if (base == null || !SystemUtils.isNetworkAvailable(context)) {
            return;
        }
        // Runs for every pull that gets past the checks, whether the request then fails or not.
        AdConfig.setVideoClientTime();
        try {
            // The stored server time goes with the request, so an unchanged config need not be
            // sent again.
            JsonFetcher.fetchIfModified(new URL(base + "/video/config?env=" + environment),
                    new JsonFetcher.BaseFetchCallback() {
                        @Override
                        public void onFailure(int statusCode) {
                            AdLog.debug("VcPullerHandler", "video config pull failed: " + statusCode);
                        }

                        @Override
                        public void onSuccess(int statusCode, JsonFetcher.FetchResult result) {
                            // With no body, neither the server time nor any config is stored and
                            // no event is sent.
                            if (result.responseBody == null) {
                                return;
                            }
                            JSONArray configs = result.responseBody.optJSONArray("configs");
                            for (int i = 0; configs != null && i < configs.length(); i++) {
                                JSONObject config = configs.optJSONObject(i);
                                if (config != null) {
                                    // optInt gives 0 when "sid" is missing, so such an entry is
                                    // stored under slot 0.
                                    AdConfig.setVideoConfig(config.optInt("sid"), config.toString());
                                }
                            }
                            // Stored only after every entry is saved, so the next pull's time
                            // matches what is stored.
                            AdConfig.setVideoServerTime(result.lastModified);
                            // Sent once, after all slots are saved, so channels reading the config
                            // see the whole update.
                            NetworkEventHub.instance.notifyObservers(9, "config update", null);
                        }
                    }, AdConfig.getVideoServerTime());
        } catch (MalformedURLException e) {
            AdLog.logError("VcPullerHandler", "bad base_url " + base, e);
        }
    }
}
