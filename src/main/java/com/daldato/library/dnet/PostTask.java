/*
 * Sends one POST body and delivers the response bytes, or a failure status, to the listener,
 * retrying transient failures on the task's own thread. execute() loops over performPost, which
 * checks connectivity, opens the connection, writes the body and hands the response to
 * dispatchResponse. The handlers return small result codes: 1 for success, 7 for an attempt worth
 * repeating, 8 for too many redirects and 9 for other failures. performPost turns 7 into a
 * RetryDownload and any other code but 1 into an HttpStatusException. The retry count, redirect
 * count, ETag and last-modified time live in the per-URL store under "nf", "rc", "het" and "tln".
 */
package com.daldato.library.dnet;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBHashUtils;
import com.daldato.library.dxbase.DXBLOG;
import com.daldato.library.dxbase.DXBNetworkState;
import com.daldato.library.dxbase.DXFileUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

public class PostTask extends NetworkTaskImpl {

    private final INetworkProgressListener listener;
    private final NetWorkTaskInfo taskInfo;
    private final byte[] body;

    PostTask(@NonNull Context context,
             @NonNull byte[] body, @NonNull NetWorkTaskInfo info,
             @NonNull INetworkProgressListener listener) {
        super(context, info);
        taskInfo = info;
        // totalBytes records the size of the request body, not of the response.
        taskInfo.totalBytes = body.length;
        this.listener = listener;
        this.body = body;
    }

    /**
     * Any status without its own handling ends the task with code 9, without a retry.
     */
    private int handleOtherResponse(int statusCode) {
        if (DXBConfig.DEBUG) {
            DXBLOG.logD("Download failed for other responses:" + statusCode);
        }
        return 9;
    }

    /**
     * Clearing the stored ETag drops If-Match from the next attempt, and returning 7 makes that
     * attempt happen; this path serves 416 and, when an ETag is stored, 412.
     */
    private int handlePreconditionFailed(@NonNull NetWorkTaskInfo info) {
        storage.putString("het", "");
        return 7;
    }

    /**
     * 503 counts as transient, but Retry-After is not read here, so the fixed 3000 ms default
     * delay applies.
     */
    private int handleServiceUnavailable(@NonNull HttpURLConnection conn) {
        if (DXBConfig.DEBUG) {
            DXBLOG.logD("Got HTTP response code 503");
        }
        return 7;
    }

    private int handleRedirect(@NonNull HttpURLConnection conn, @NonNull NetWorkTaskInfo info) {
        int redirectCount = storage.getInt("rc", 0);
        if (redirectCount >= 5) {
            // TOO_MANY_REDIRECTS
            return 8;
        } else {
            // url redirection
            String location = conn.getHeaderField("Location");
            //redirection
            if (location != null) {
                if (DXBConfig.VERBOSE) {
                    DXBLOG.logD("Location :" + location);
                }
                try {
                    info.redirectUrl = new URI(taskInfo.url).resolve(new URI(location)).toString();
                } catch (URISyntaxException e) {
                    if (DXBConfig.VERBOSE) {
                        DXBLOG.logE("Couldn't resolve redirect URI " + location + " for " + taskInfo.url);
                    }
                    info.redirectUrl = null;
                    return 9;
                }
                storage.putInt("rc", redirectCount + 1);
            }
            return 7;
        }
    }

    /**
     * Reads the whole response into memory, decoding it by Content-Encoding: a value containing
     * gzip uses GZIPInputStream, and one containing deflate uses InflaterInputStream. A null
     * stream or a read error returns 7, so the request is sent again. On success the status is
     * reported as 200 for both 200 and 206, the listener gets the bytes, and the per-URL record is
     * deleted.
     */
    private int handleSuccess(@NonNull HttpURLConnection conn, @NonNull NetWorkTaskInfo info, @NonNull INetworkProgressListener listener) {
        InputStream is = null;
        if (info.headerNames != null && info.headers != null) {
            copyHeaders(conn, info.headerNames, info.headers);
        }
        String encoding = conn.getContentEncoding();
        byte[] data;
        try {
            is = conn.getInputStream();
            if (is == null) {
                return 7;
            }
            if (encoding != null && encoding.contains("gzip")) {
                is = new GZIPInputStream(is);
                data = DXFileUtils.readAllBytes(is);
            } else if (encoding != null && encoding.contains("deflate")) {
                is = new InflaterInputStream(is);
                data = DXFileUtils.readAllBytes(is);
            } else {
                data = DXFileUtils.readAllBytes(is);
            }
        } catch (IOException ignored) {
            return 7;
        } finally {
            DXFileUtils.silentlyClose(is);
        }
        info.status = 200;
        listener.onTaskEnd(context, info, data);
        storage.deleteData(DXBHashUtils.getStringMD5(info.url));
        return 1;
    }

    /**
     * Any failure while opening the output stream or writing, a connection failure included,
     * becomes HttpStatusException(9), which execute() treats as final and does not retry.
     */
    private void writeBody(@NonNull HttpURLConnection conn, byte[] body) throws HttpStatusException {
        //获取URLConnection对象对应的输出流
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(conn.getOutputStream());
            //发送请求参数
            out.write(body);
            //flush输出流的缓冲
            out.flush();
        } catch (Throwable e) {
            //打印异常信息
            if (DXBConfig.DEBUG) {
                DXBLOG.logE("HttpURLConnection sendPost failed", e);
            }
            throw new HttpStatusException(9, "sendPost error");
        } finally {
            DXFileUtils.silentlyClose(out);
        }

    }

    private int dispatchResponse(@NonNull HttpURLConnection conn, @NonNull NetWorkTaskInfo info, @NonNull INetworkProgressListener listener) throws IOException {
        int statusCode = conn.getResponseCode();
        if (DXBConfig.DEBUG) {
            int retryTime = storage.getInt("nf", 3);
            DXBLOG.logD("received response for " + conn.getURL() + " statusCode=" + statusCode + " retryTime=" + retryTime);
        }
        // getLastModified gives 0 when the header is absent, and configureConnection sends
        // If-Range only for values above 0.
        storage.putLong("tln", conn.getLastModified());

        if (statusCode == 200 ||
                statusCode == 206) {
            return handleSuccess(conn, info, listener);
        }

        switch (statusCode) {
            case 503:
                return handleServiceUnavailable(conn);
            case 301:
            case 302:
            case 303:
            case 307:
                return handleRedirect(conn, info);
            case 416:
                return handlePreconditionFailed(info);
            // A 412 leads to a retry without the ETag only when an ETag is stored; otherwise it
            // ends the task with 9.
            case 412:
                if (TextUtils.isEmpty(storage.getString("het"))) {
                    return handleOtherResponse(statusCode);
                }
                return handlePreconditionFailed(info);
            default:
                return handleOtherResponse(statusCode);
        }
    }

    /**
     * Runs one attempt and returns normally only on success, after the listener has received the
     * data. Other outcomes leave as exceptions. RetryDownload covers result 7 and any IOException
     * from connecting or reading the status. HttpStatusException covers no network (195) and every
     * other code but 1.
     */
    private void performPost(@NonNull NetWorkTaskInfo info,
                             @NonNull byte[] body,
                             @NonNull INetworkProgressListener listener
    ) throws HttpStatusException, RetryDownload {
        if (DXBConfig.DEBUG) {
            DXBLOG.logD("start post " + info.url);
        }
        if (!DXBNetworkState.isNetworkAvailable()) {
            throw new HttpStatusException(195, "no allow network");
        }
        HttpURLConnection conn = null;
        int status;
        try {
            conn = createConnection(context, info, true);
            writeBody(conn, body);
            status = dispatchResponse(conn, info, listener);
            // RetryDownload is not an IOException, so it passes the catch below, and the finally
            // block still disconnects.
            if (status == 7) {
                throw new RetryDownload();
            }

        } catch (IOException e) {
            if (DXBConfig.DEBUG) {
                DXBLOG.logE("HttpURLConnection connect failed", e);
            }
            throw new RetryDownload();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (status != 1) {
            throw new HttpStatusException(status, "post error");
        }
    }

    /**
     * Repeats performPost until it succeeds, fails for good or runs out of retries; final failures
     * report their status through onTaskEnd with null data.
     */
    @Override
    protected void execute() {
        // Resets the retry and redirect counts. With "nf" capped below 3, a task makes at most 4
        // attempts.
        storage.putInt("nf", 0);
        storage.putInt("rc", 0);
        RetryDownload retry = null;
        int retryTime;
        while (true) {
            retry = null;
            try {
                performPost(taskInfo, body, listener);
                return;
            } catch (RetryDownload retryDownload) {
                retry = retryDownload;

            } catch (HttpStatusException e) {
                if (DXBConfig.DEBUG) {
                    DXBLOG.logE("post Failed " + e.getMsg(), e);
                }
                taskInfo.status = e.getStatusCode();
                listener.onTaskEnd(context, taskInfo, null);
                return;
            }
            // Each retry waits the RetryDownload delay, 3000 ms here since no Retry-After is
            // passed, and raises nf by one; an interrupt only cuts that wait short and the loop
            // goes on.
            retryTime = storage.getInt("nf", 3);
            if (retryTime < 3) {

                int delayTimes = retry.getRandomRetryTime();
                storage.putInt("nf", retryTime + 1);
                if (DXBConfig.DEBUG) {
                    DXBLOG.logE("Retry post " + retryTime + " times", retry);
                }
                try {
                    Thread.sleep(delayTimes);
                } catch (InterruptedException ignored) {
                }
            } else {
                // 497 marks the retry budget as exhausted, as in DownloadTask.
                taskInfo.status = 497;
                listener.onTaskEnd(context, taskInfo, null);
                return;
            }
        }
    }
}
