package com.baidu.mobula.reportsdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for the report SDK's reporter (not served by any registry; the names are the SDK's
 * short ones): b(context) is the reporter, its field b the report type it serves, and
 * a(stype, payload, priority) posts the payload to the server that i.b set, at
 * /report?stype=..., on a thread of its own. a(true) logs each report.
 */
public class e {
    public String b = "ipl_ua";

    private static e instance;
    private static volatile boolean log;

    public static synchronized e b(Context context) {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    public static void a(boolean logReports) {
        log = logReports;
    }

    public void a(final String stype, final String payload, int priority) {
        final String server = i.server;
        if (log) {
            Log.d("reportsdk", stype + " to " + server + ": " + payload);
        }
        Thread sender = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(server + "/report?stype=" + stype).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    OutputStream out = conn.getOutputStream();
                    out.write(payload.getBytes("UTF-8"));
                    out.close();
                    conn.getResponseCode();
                    conn.disconnect();
                } catch (IOException ex) {
                    Log.w("reportsdk", "report not sent: " + ex);
                }
            }
        });
        sender.setDaemon(true);
        sender.start();
    }
}
