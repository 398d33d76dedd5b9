/*
 * Provides the shared base for background HTTP tasks, each run as a Runnable on a handler thread.
 * The constructor opens a per-URL record in the "download_table" store, keyed by the MD5 of the
 * URL. configureConnection reads the saved ETag and last-modified time back from that record, and
 * subclasses keep their retry and redirect counts there between attempts. run() holds a partial
 * wake lock when the permission is granted, tags the thread's traffic with the task mode and calls
 * the subclass's execute(), undoing both afterwards. Subclasses open each attempt through
 * createConnection(), which targets the redirect URL once one is set and adds resume headers only
 * for tasks with a target file.
 */
package com.daldato.library.dnet;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBHashUtils;
import com.daldato.library.dxbase.DXBLOG;
import com.daldato.library.dxbase.DXBNetworkState;
import com.daldato.library.dxbase.DXBTimeUtils;
import com.daldato.library.dxbase.DXBTrafficStatsUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

abstract class NetworkTaskImpl implements Runnable {

    /**
     * Source of the 0–30 s jitter that RetryDownload adds to a server-requested delay.
     */
    private final Random random = new Random(SystemClock.uptimeMillis());


    protected final Context context;

    protected final NetWorkTaskInfo info;

    protected final INetworkStroage storage;

    /**
     * Byte offset for a resumed download; while it stays 0 no Range header is sent and the body is
     * requested from the start.
     */
    protected long resumeOffset = 0;

    NetworkTaskImpl(@NonNull Context context, @NonNull NetWorkTaskInfo info) {
        this.context = context;
        this.info = info;
        // Network state is set up before openConnection or a subclass asks whether a proxy is
        // needed or a network is available.
        DXBNetworkState.init(context);
        // The table name comes from the original URL, so every task for the same URL shares one
        // record and a redirect does not change it.
        String table = DXBHashUtils.getStringMD5(this.info.url);
        storage = new NetworkProviderHelper(context, "download_table", table);
        storage.initData(table);
    }

    private String formatGmtDate(long dateInMillis) {
        return DXBTimeUtils.formatDateToGMT(new Date(dateInMillis));
    }

    /**
     * Opens a connection to url, through the system's default HTTP proxy when the network state
     * asks for one and both a host and a port are configured. A URL with an empty host, such as a
     * file URL with no authority, is rejected with MalformedURLException. If building the proxy
     * address fails with IllegalArgumentException, as for an out-of-range port, a direct
     * connection is opened instead.
     */
    private HttpURLConnection openConnection(Context context, String url) throws IOException {
        URL realUrl = new URL(url);
        if (TextUtils.isEmpty(realUrl.getHost())) {
            throw new MalformedURLException("Malformed URL: " + url.toString());
        }
        if (DXBNetworkState.isNeedProxy()) {
            String proxyHost = Proxy.getDefaultHost();
            int proxyPort = Proxy.getDefaultPort();
            if (proxyHost != null && proxyPort != -1) {
                try {
                    java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
                    return (HttpURLConnection) realUrl.openConnection(proxy);
                } catch (IllegalArgumentException ie) {
                    if (DXBConfig.DEBUG) {
                        DXBLOG.logE("Unexpected exception: ", ie);
                    }
                }
            }
        }
        return (HttpURLConnection) realUrl.openConnection();
    }

    /**
     * Applies the fixed request settings: 20 s connect and read timeouts, no caches, compressed
     * responses accepted, and info.cookie sent as the User-Agent when it is non-empty.
     */
    private HttpURLConnection configureConnection(HttpURLConnection conn, NetWorkTaskInfo info, boolean isPost) throws ProtocolException {
        conn.setConnectTimeout(20000);
        conn.setReadTimeout(20000);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        if (!TextUtils.isEmpty(info.cookie)) {
            conn.setRequestProperty("User-Agent", info.cookie);
        }
        conn.setRequestProperty("accept", "*/*");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Charset", "utf-8");// UTF-8
        conn.setRequestProperty("Accept-Encoding", "gzip,deflate");

        // Resume headers come only from the stored record and resumeOffset: If-Match with the
        // saved ETag, Range from the offset, and If-Range with the stored last-modified time,
        // which is skipped while it is the -1 default or 0.
        if (info.targetFile != null) {
            //断点续传,断点续传只针对磁盘
            String eTag = storage.getString("het");
            long lastModify = storage.getLong("tln", -1);
            if (!TextUtils.isEmpty(eTag)) {
                //eTag是断点续传的校验码
                conn.setRequestProperty("If-Match", eTag);
            }
            if (resumeOffset > 0) {
                //第一次从0到全部
                //后面从断开到未下载的
                conn.setRequestProperty("Range", "bytes=" + resumeOffset + "-");
            }
            // The range is served only if the file is unchanged since then; otherwise it comes
            // whole (200) and the download starts over.
            if (lastModify > 0) {
                //"Thu,01 Dec 1994 16:00:00 GMT"
                conn.setRequestProperty("If-Range", formatGmtDate(lastModify));
            }

        }

        // Extra headers go through addRequestProperty, so one named like a header set above, for
        // example accept, adds a second value instead of replacing it.
        if (info.extraHeaders != null) {
            for (Map.Entry<String, String> entry : info.extraHeaders.entrySet()) {
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        // For POST the connection follows redirects itself only when info.resumable is true;
        // otherwise a 3xx response reaches the task's own handling. GET keeps the connection's
        // default redirect setting.
        if (isPost) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");// Post方式
            conn.setInstanceFollowRedirects(info.resumable);
        } else {
            conn.setRequestMethod("GET");
        }

        return conn;
    }

    /**
     * Connects to the last resolved redirect target when there is one, else the original URL, so a
     * subclass that sets info.redirectUrl and retries follows the redirect on its next attempt.
     */
    protected HttpURLConnection createConnection(@NonNull Context context, @NonNull NetWorkTaskInfo info, boolean isPost) throws IOException {
        HttpURLConnection connection = openConnection(context, info.redirectUrl != null ? info.redirectUrl : info.url);
        return configureConnection(connection, info, isPost);
    }

    protected abstract void execute();


    public static class InnerStatus {
    }

    /**
     * Ends a task with a status code, which may be an HTTP status or one of the task's own result
     * codes, such as 9 for a failed send or 195 when no network is available.
     */
    public static class HttpStatusException extends Throwable {
        private static final long serialVersionUID = 1L;
        private int statusCode;
        private String message;

        public HttpStatusException(int statusCodeArg) {
            super("Http status exception-" + statusCodeArg);
            statusCode = statusCodeArg;
        }

        public HttpStatusException(int statusCodeArg, String msgArg) {
            super("Http status exception-" + statusCodeArg + " msg=" + msgArg);
            statusCode = statusCodeArg;
            message = msgArg;
        }

        public String getMsg() {
            if (message == null) {
                return null;
            }
            return message;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    /**
     * Replaces dst's contents with the response values of each header named in headers; a name
     * that is absent or empty in the response leaves no entry. An ETag missing from the response
     * is filled from Custom-ETag. Before Honeycomb a null name is skipped, since in the header map
     * that key holds the status line.
     */
    protected void copyHeaders(HttpURLConnection conn, List<String> headers, Map<String, List<String>> dst) {
        dst.clear();
        Map<String, List<String>> allHeaders = conn.getHeaderFields();
        if (allHeaders != null) {
            for (String name : headers) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && name == null) {
                    continue;
                }
                List<String> values = allHeaders.get(name);
                if ("ETag".equals(name) && (values == null || values.isEmpty())) {
                    values = allHeaders.get("Custom-ETag");
                    if (DXBConfig.VERBOSE) {
                        DXBLOG.logD("null ETag, then get Custom-ETag");
                    }
                }
                if (values != null && !values.isEmpty()) {
                    dst.put(name, values);
                }
            }
        }
    }

    /**
     * Tests whether path begins with the download cache, external storage or data directory, as a
     * plain string prefix. Only the first run of slashes is collapsed, so "//sdcard/a" becomes
     * "/sdcard/a" while "/data//x" is left as it is. A null or empty path gives false.
     */
    protected boolean isSystemStoragePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            String format = path.replaceFirst("/+", "/");
            return format.startsWith(Environment.getDownloadCacheDirectory().toString()) ||
                    format.startsWith(Environment.getExternalStorageDirectory().toString()) ||
                    format.startsWith(Environment.getDataDirectory().toString());

        }
        return false;
    }

    /**
     * The wake lock keeps the CPU running while execute() works with the screen off; without the
     * WAKE_LOCK permission the task runs with no lock. The finally block clears the traffic tag
     * and releases the lock even when execute() throws.
     */
    @Override
    public void run() {
        PowerManager.WakeLock wakeLock = null;
        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
                PowerManager pwm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                wakeLock = pwm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DXBNetwork_task_" + info.mode);
                wakeLock.acquire();
            }
            DXBTrafficStatsUtils.setThreadStatsTag(info.mode);
            execute();
        } finally {
            DXBTrafficStatsUtils.clearThreadStatsTag();
            if (wakeLock != null) {
                wakeLock.release();
            }
        }

    }

    /**
     * Signals that the current attempt should be repeated after a delay, optionally carrying a
     * Retry-After value in seconds. Being an inner class, it uses the enclosing task's random
     * generator and needs a task instance to be created.
     */
    public class RetryDownload extends Throwable {
        private static final long serialVersionUID = 1L;
        private String retryAfter = null;

        public RetryDownload() {
        }

        public RetryDownload(String retryAfter) {
            this.retryAfter = retryAfter;
        }

        /**
         * Returns the wait in milliseconds, 3000 when there is no value or it is not an integer. A
         * negative value gives 0; otherwise the seconds are clamped to 30–86400 and 0–30 s of
         * jitter are added before converting. For example "10" becomes 30 s plus jitter, 30000 to
         * 60000 ms, and "100000" becomes 86400000 to 86430000 ms, which still fits in an int.
         */
        public int getRandomRetryTime() {
            int randomTime = 3000;
            if (retryAfter != null) {
                try {
                    if (DXBConfig.VERBOSE) {
                        DXBLOG.logD("Retry-After :" + retryAfter);
                    }
                    int retryDelay = Integer.parseInt(retryAfter);
                    if (retryDelay < 0) {
                        retryDelay = 0;
                    } else {
                        if (retryDelay < 30) {
                            retryDelay = 30;
                        } else if (retryDelay > 86400) {
                            retryDelay = 86400;
                        }
                        retryDelay += random.nextInt(31);
                        retryDelay *= 1000;
                    }
                    randomTime = retryDelay;
                } catch (final NumberFormatException ignored) {
                    // 如果遇到这里出错，说明retry_after出错，直接使用缺省值
                    if (DXBConfig.DEBUG) {
                        DXBLOG.logE(ignored.getMessage(), ignored);
                    }
                }
            }
            return randomTime;
        }
    }
}
