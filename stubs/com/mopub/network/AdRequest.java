package com.mopub.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.AdFormat;
import com.mopub.volley.VolleyError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for MoPub's AdRequest: a real GET of the URL, answered on the main thread with
 * onSuccess (status 200) or onErrorResponse (any other status, or no answer).
 */
public class AdRequest implements Runnable {
    public interface Listener {
        void onErrorResponse(VolleyError error);

        void onSuccess(AdResponse response);
    }

    private final String url;
    private final Listener listener;

    /**
     * Format, ad unit id and context are ignored in this stub; only the URL and listener are kept.
     */
    public AdRequest(String url, AdFormat format, String adUnitId, Context context, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        int status = 0;
        String body = null;
        String message = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            status = conn.getResponseCode();
            if (status == 200) {
                body = read(conn.getInputStream());
            }
            conn.disconnect();
        } catch (IOException e) {
            message = e.getMessage();
        }
        final int code = status;
        final String text = body;
        final String error = message == null ? "HTTP " + status : message;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (code == 200) {
                listener.onSuccess(new AdResponse(text));
            } else {
                listener.onErrorResponse(new VolleyError(code, error));
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
