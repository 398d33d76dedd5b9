/*
 * Downloads one URL over HTTP. With a target file, the body is appended to that file, so an
 * interrupted transfer resumes from the bytes already on disk; without one, the body is collected
 * in memory. execute() loops over startDownload(), which checks for cancellation and a network,
 * sizes up the partial file in prepareResumeFile(), then connects and hands the response to
 * handleResponseCode(). A 200 or 206 response goes through handleBody() into
 * readResponseHeaders(), transferData() and checkEndOfStream(). Each step returns an internal
 * code: startDownload() turns code 7 into RetryDownload and other failures into
 * HttpStatusException, and execute() retries the first and ends the task on the second. The steps
 * share resumeOffset, encodedBody, the per-URL values in storage under "het", "hcl", "rc", "nf"
 * and "tln", and info.state, which is guarded by a lock on info.
 */
package com.daldato.library.dnet;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.daldato.library.dxbase.DXBConfig;
import com.daldato.library.dxbase.DXBHashUtils;
import com.daldato.library.dxbase.DXBLOG;
import com.daldato.library.dxbase.DXBNetworkState;
import com.daldato.library.dxbase.DXFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/*
 * Internal result codes: 1 = ok, 7 = retry, 8 = too many redirects, 9 = unknown error,
 * 10 = already finished, 492 = file error, 600 = cancelled.
 */
public class DownloadTask extends NetworkTaskImpl implements IDownloadController {
    private final INetworkProgressListener progressListener;

    /** True while the body is gzip or deflate: Content-Length then counts the encoded bytes. */
    private boolean encodedBody;

    DownloadTask(@NonNull Context context, @NonNull NetWorkTaskInfo info,
            @NonNull INetworkProgressListener progressListener) {
        super(context, info);
        this.progressListener = progressListener;

    }

    /**
     * Logic for HTTP response other
     *
     * @param statusCode Status code represents by the response
     * @return Error code to return
     */
    private int handleOtherResponse(int statusCode) {
        if (DXBConfig.DEBUG) {
            DXBLOG.logD("Download failed for other responses:" + statusCode);
        }

        // Code 9 falls into the default branch of startDownload() and becomes an
        // HttpStatusException, so these responses end the task without a retry.
        return 9;
    }

    /**
     * Logic for HTTP response when the original file is no longer there and
     * hence we need to force a retry from scratch.
     *
     * @param info Info
     * @return Error code to return
     */
    private int handleObsoleteFile(@NonNull NetWorkTaskInfo info) {
        // Deleting the partial file and zeroing resumeOffset makes the retry start from byte 0. A
        // memory download has nothing on disk and simply starts over.
        if (info.targetFile != null) {
            boolean removed = info.targetFile.delete();
            resumeOffset = 0;
            if (DXBConfig.VERBOSE) {
                DXBLOG.logD("Obsoleted file deleted, start a new file, removed:" + removed);
            }
        }
        // the file was replaced, so forget the stored ETag
        storage.putString("het", "");
        // Code 7 makes startDownload() throw RetryDownload, which uses up one of the retries
        // counted in execute().
        return 7;
    }

    /**
     * Transfer data between input and output stream
     *
     * @param info Info
     * @param progressListener Progress listener
     * @param in Input stream
     * @param out Output stream
     * @return Status code for OK
     */
    private int transferData(@NonNull NetWorkTaskInfo info,
            @NonNull INetworkProgressListener progressListener,
            @NonNull InputStream in,
            @NonNull OutputStream out) {
        // resumeOffset counts every byte in the file, including a resumed part. lastTransfer
        // counts only the bytes of this response, which checkEndOfStream() compares with
        // Content-Length.
        final byte data[] = new byte[4096];
        int bytesRead;
        long lastTransfer = 0;

        for (;;) {
            // This runs before each read, so overshooting shows up on the next pass. For example,
            // with totalBytes 1000 and resumeOffset reaching 1024 after a chunk, the loop returns
            // 492 without reading again, and execute() then deletes the file.
            if ((info.totalBytes > 0) && (resumeOffset > info.totalBytes)
                    && (info.targetFile != null)) {

                if (DXBConfig.VERBOSE) {
                    DXBLOG.logD("File size exceeds");
                }
                return 492;
            }

            try {
                bytesRead = in.read(data);
            } catch (IOException ex) {
                // The chunks written so far stay flushed in the file, so on the retry
                // prepareResumeFile() picks up from the file's length.
                return 7;
            }

            if (bytesRead == -1) { // success, end of stream already reached
                boolean matchEntity = checkEndOfStream(info, lastTransfer);
                if (!matchEntity) {
                    return 492;
                }

                // Reports all bytes received as final progress; for a file it equals totalBytes.
                progressListener.onUpdateProgress(context, info, resumeOffset);
                return 1;
            }

            // resumeOffset is updated before the write, so a failed write leaves it ahead of the
            // file. The retry recomputes it from the file length.
            resumeOffset += bytesRead;
            lastTransfer += bytesRead;

            try {
                out.write(data, 0, bytesRead);
                // Flushing each chunk keeps the length on disk in step with resumeOffset, which
                // prepareResumeFile() relies on when it resumes.
                out.flush();
            } catch (IOException ex) {
                if (this.info.targetFile != null) {
                    // Less free space than the failed chunk counts as a file error. Any other
                    // write failure is retried. getFilesystemRoot() throws for paths outside the
                    // download cache and external storage, and startDownload() catches that as a
                    // Throwable and ends with 491.
                    if (DXFileUtils.getAvailableBytes(getFilesystemRoot(this.info.targetFile
                            .getAbsolutePath())) < bytesRead) {
                        return 492;
                    } else {
                        return 7;
                    }
                } else {
                    return 7;
                }
            }

            // Each chunk takes at least its time at the cap, so the transfer stays within it.
            if (info.maxBandWidth > 0) {
                try {
                    // For example, 4096 bytes at a cap of 8192 bytes per second sleeps 500 ms. An
                    // interrupt only cuts the pause short.
                    Thread.sleep(bytesRead * 1000L / info.maxBandWidth);
                } catch (InterruptedException ignored) {
                }
            }

            progressListener.onUpdateProgress(context, info, resumeOffset);

            // A cancel takes effect only after the current read returns. Code 600 keeps the
            // partial file, because execute() deletes the target only on 492.
            if (isCancelled()) {
                return 600;
            }
        }
    }

    /**
     * Stores the received ETag and compares it with the previous one. A changed
     * ETag means the partial file cannot be resumed.
     */
    private int checkEtag(@NonNull NetWorkTaskInfo info, @Nullable String etagHeader) {

        String localEtag = storage.getString("het");
        // The new ETag is stored before the comparison, so the retry after a change finds equal
        // values and proceeds from byte 0.
        storage.putString("het", etagHeader);

        // If either side is empty there is no comparison, so a first download or a server that
        // sends no ETag passes.
        if (!TextUtils.isEmpty(etagHeader) && !TextUtils.isEmpty(localEtag)
                && !localEtag.equals(etagHeader)) {

            // there was a service resouce update
            if (DXBConfig.DEBUG) {
                DXBLOG.logD("header=" + etagHeader);
            }

            if (DXBConfig.VERBOSE) {
                DXBLOG.logD("Service resouce has changed, download cannot be resumed");
            }

            // A memory download has no file to delete; its retry just reads the body again.
            if (info.targetFile != null) {
                info.targetFile.delete();
                resumeOffset = 0;
            }

            return 7;
        }

        return 1;
    }

    private int handleServiceUnavailable(@NonNull HttpURLConnection conn) {

        if (DXBConfig.DEBUG) {
            DXBLOG.logD("Got HTTP response code 503");
        }

        // A 503 returns code 7 and is retried like a dropped connection.
        return 7;
    }

    /**
     * Read some headers from the HTTP response and update the task record with
     * the contents of those headers.
     */
    private int readResponseHeaders(@NonNull HttpURLConnection conn,
            @NonNull NetWorkTaskInfo info) {
        if (DXBConfig.DEBUG) {
            DXBLOG.logD("readResponseHeaders");
        }

        // Content-Disposition and Content-Location are only logged, never stored.
        String headerContentDisposition = conn.getHeaderField("Content-Disposition");
        if (headerContentDisposition == null) {
            headerContentDisposition = "";
        }

        String headerContentLocation = conn.getHeaderField("Content-Location");
        if (headerContentLocation == null) {
            headerContentLocation = "";
        }

        // A missing ETag is stored as "", which makes the next checkEtag() skip its comparison.
        int recevedHeaderCode = checkEtag(info,
                conn.getHeaderField("ETag") == null ? "" : conn.getHeaderField("ETag"));
        if (recevedHeaderCode != 1) {
            return recevedHeaderCode;
        }

        String transferEncoding = conn.getHeaderField("Transfer-Encoding");
        // With any Transfer-Encoding, "hcl" keeps whatever value it held before this response.
        if (transferEncoding == null) {
            storage.putString("hcl",
                    conn.getHeaderField("Content-Length") == null ? ""
                    : conn.getHeaderField("Content-Length"));
        } else {
            if (DXBConfig.VERBOSE) {
                DXBLOG.logD("ignoring content-length because of xfer-encoding");
            }
        }

        if (DXBConfig.VERBOSE) {
            DXBLOG.logD("Content-Disposition: " + headerContentDisposition);
            DXBLOG.logD("Content-Length: " + storage.getString("hcl"));
            DXBLOG.logD("Content-Location: " + headerContentLocation);
            DXBLOG.logD("Target File: " + info.targetFile);
            DXBLOG.logD("ETag: " + storage.getString("het"));
            DXBLOG.logD("Transfer-Encoding: " + transferEncoding);
        }

        boolean cannotResume = false;
        // A body with neither a stored Content-Length nor chunked encoding returns 492. That ends
        // the task, and execute() deletes the target file.
        if (TextUtils.isEmpty(storage.getString("hcl")) &&
                (transferEncoding == null
                || !transferEncoding.equalsIgnoreCase("chunked"))) {
            cannotResume = true;
        }

        if (cannotResume) {
            return 492;
        }

        return 1;
    }

    /**
     * Check the HTTP response code and take the appropriate action.
     */
    private int handleResponseCode(
            @NonNull HttpURLConnection conn, @NonNull NetWorkTaskInfo info,
            @NonNull INetworkProgressListener progressListener) throws IOException {
        int statusCode = conn.getResponseCode();
        if (DXBConfig.DEBUG) {
            int retryTime = storage.getInt("nf", 3);
            DXBLOG.logD(
                "received response for " + conn.getURL() + " statusCode=" + statusCode
                            + " retryTime="
                            + retryTime);
        }


        // HttpURLConnection returns 0 when Last-Modified is absent. The value is stored for every
        // status, including redirects and errors.
        long lastMod = conn.getLastModified();
        storage.putLong("tln", lastMod);

        int ret;

        switch (statusCode) {
            case 200:
                // A full answer to a Range request: the partial file is started over.
                if (resumeOffset > 0 && info.targetFile != null) {
                    info.targetFile.delete();
                    resumeOffset = 0;
                }
                /* FALL THROUGH OK */
            case 206: {
                // A 206 keeps resumeOffset, and handleBody() appends to the file, so the body
                // continues the bytes already there.
                return handleBody(conn, info, progressListener);
            }

            case 503:
                ret = handleServiceUnavailable(conn);
                break;

            case 301:
            case 302:
            case 303:
            case 307:
                // Code 7 from a followed redirect becomes RetryDownload, so each redirect also
                // uses one of execute()'s retries.
                ret = handleRedirect(conn, info);
                break;

            case 412:
                // "het" still holds the value from an earlier response here, because only the
                // 200/206 path runs checkEtag(). With nothing stored, a 412 ends the task with
                // code 9.
                if (TextUtils.isEmpty(storage.getString("het"))) {
                    ret = handleOtherResponse(statusCode);
                    break;
                }
                ret = handleObsoleteFile(info);
                break;

            case 416:
                // Range not satisfiable: the partial file cannot be continued, so it is removed
                // and the download retried from zero.
                ret = handleObsoleteFile(info);
                break;

            default:
                ret = handleOtherResponse(statusCode);
                break;
        }
        return ret;
    }

    /**
     * Start download
     *
     * @param info Task info
     * @param progressListener Progress listener
     * @throws HttpStatusException Status exception
     * @throws RetryDownload Should retry download
     */
    private void startDownload(@NonNull NetWorkTaskInfo info,
            @NonNull INetworkProgressListener progressListener)
            throws HttpStatusException, RetryDownload {

        if (isCancelled()) {
            // Cancelling before the start records 600 in info.status as well as in the thrown
            // exception.
            this.info.status = 600;
            throw new HttpStatusException(this.info.status, " task stop");
        }

        if (DXBConfig.DEBUG) {
            DXBLOG.logD("start download " + info.toString());
        }

        if (!DXBNetworkState.isNetworkAvailable()) {
            // Status 195 ends the task at once, without retrying.
            throw new HttpStatusException(195,
                    "no allow network");
        }

        int status = prepareResumeFile(info);
        if (status == 10) {
            // A complete file turns into an HttpStatusException carrying 200. execute() records
            // that status, keeps the file and calls onTaskEnd with a null buffer.
            throw new HttpStatusException(200,
                    "Download already finished");
        }

        if (status == 1) {
            HttpURLConnection conn = null;
            try {
                conn = createConnection(context, info, false);

                conn.connect();

                status = handleResponseCode(conn, info, progressListener);
            } catch (IOException e) {
                if (DXBConfig.DEBUG) {
                    DXBLOG.logE("HttpURLConnection connect failed", e);
                }
                // The IOException catch comes first, so connect and read failures, including those
                // from getResponseCode(), are retried rather than reported as 491.
                throw new RetryDownload();
            } catch (Throwable t) {
                if (DXBConfig.DEBUG) {
                    DXBLOG.logE("HttpURLConnection connect failed", t);
                }
                // Any other throwable ends the task with 491. This includes runtime exceptions
                // from the listener callbacks and from parsing "hcl".
                status = 491;
            } finally {
                if (conn != null) {
                    // Disconnecting in finally frees the connection on every outcome, including
                    // the retry path.
                    conn.disconnect();
                }
            }
        }

        // A 492 from prepareResumeFile() skips the connection and lands directly in the default
        // branch.
        switch (status) {

            case 1:
                break;

            case 7:
                throw new RetryDownload();

            default:
                throw new HttpStatusException(status, "target file error");
        }
    }

    /**
     * Check if there is a problem with the file end.
     */
    private boolean checkEndOfStream(@NonNull NetWorkTaskInfo info, long byteTransferred) {
        // Content length was specified and doesn't match
        // the number of bytes transferred.
        boolean contentLengthMismatch = false;
        String exceptedLength = storage.getString("hcl");
        // Only this response's bytes are compared, and only for unencoded bodies, because a
        // decoded count differs from the encoded length. Example: resuming at 400 of 1000, a 206
        // with Content-Length 600 transfers 600 and matches.
        if (!encodedBody && !TextUtils.isEmpty(exceptedLength) && byteTransferred != Integer.parseInt(exceptedLength)) {
            contentLengthMismatch = true;
        }

        // Known total size doesn't match the bytes received so far.
        boolean contentBytesMismatch = false;
        // totalBytes is checked against every byte written, so a file that ends short or long
        // fails even when Content-Length agreed.
        if (info.totalBytes > 0 && info.totalBytes != resumeOffset) {
            contentBytesMismatch = true;
        }

        boolean matches = !(contentBytesMismatch || contentLengthMismatch);
        if (DXBConfig.VERBOSE) {
            DXBLOG.logD(
                "handle end of stream, excepted size:" + exceptedLength
                            + ", byte transferred this time:" + byteTransferred + ", totalBytes:"
                            + info.totalBytes + ", bytesSoFar:"
                            + resumeOffset + ", matches:" + matches);
        }
        // Memory downloads pass whatever the counts are.
        if (matches || info.targetFile == null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check all current states. If the target file is not exist or already done.
     */
    private int prepareResumeFile(@NonNull NetWorkTaskInfo info) {
        int status = 1;
        if (info.targetFile != null) {
            // File downloads need a positive totalBytes, because completion and overshoot are
            // judged against it.
            if (info.totalBytes <= 0) {
                status = 492;
            } else if (!isSystemStoragePath(info.targetFile.getAbsolutePath())) {
                status = 492;
            } else if (info.targetFile.exists()) {
                long fileLength = info.targetFile.length();
                if (fileLength == 0) {
                    // target file is empty, delete it and start over
                    if (DXBConfig.VERBOSE) {
                        DXBLOG.logD("Obsoleted file deleted");
                    }
                    info.targetFile.delete();
                } else {
                    if (DXBConfig.VERBOSE) {
                        DXBLOG.logD("Download resumed from:" + fileLength);
                    }

                    // Example: with totalBytes 1000, a 1000-byte file gives code 10 and no request
                    // is made, while a 400-byte file sets resumeOffset to 400.
                    if (fileLength == this.info.totalBytes) {
                        // we have the whole file, do not execute anything
                        status = 10;
                    } else {
                        // resume downloading from last offset
                        resumeOffset = fileLength;
                    }
                }
            } else {
                File parentDir = info.targetFile.getParentFile();
                // A target path with no parent skips this check. If the parent cannot be created,
                // the code is 492.
                if (parentDir != null && !DXFileUtils.ensureDirectory(parentDir)) {
                    status = 492;
                }
            }
        }
        return status;
    }

    private int handleRedirect(@NonNull HttpURLConnection conn, @NonNull NetWorkTaskInfo info) {
        int ret = 7;
        int redirectCount = storage.getInt("rc", 0);
        // Counts 0 to 4 follow the redirect and store the count plus one; at 5 the code is 8. A
        // 3xx without Location returns 7 without counting.
        if (redirectCount < 5) {
            String location = conn.getHeaderField("Location");
            if (location != null) {
                if (DXBConfig.VERBOSE) {
                    DXBLOG.logD("Location :" + location);
                }

                try {
                    URI base = new URI(this.info.url);
                    URI url = base.resolve(new URI(location));
                    info.redirectUrl = url.toString();
                } catch (URISyntaxException ex) {
                    if (DXBConfig.VERBOSE) {
                        DXBLOG.logE("Couldn't resolve redirect URI " +
                                location + " for " + this.info.url);
                    }

                    info.redirectUrl = null;
                    // An unparseable Location ends the task with code 9 rather than retrying.
                    return 9;
                }

                // The count is stored, so redirects accumulate across the retries of this run.
                storage.putInt("rc", ++redirectCount);
            }
        } else {
            ret = 8;
        }
        return ret;
    }

    private int handleBody(@NonNull HttpURLConnection conn, @NonNull NetWorkTaskInfo info,
            @NonNull INetworkProgressListener progressListener) {

        // The headers are checked before onTaskStart, so an ETag restart or a missing length ends
        // this attempt before the listener hears of it.
        int status = readResponseHeaders(conn, info);
        if (status != 1) {
            return status;
        }

        if (info.headerNames != null && info.headers != null) {
            copyHeaders(conn, info.headerNames, info.headers);
        }

        // Checking for a cancel here avoids opening the output and firing onTaskStart for a
        // stopped task.
        if (isCancelled()) {
            return 600;
        }

        // resumeOffset is the number of bytes already on disk: 0 for a memory download, a fresh
        // file or a restarted 200.
        progressListener.onTaskStart(context, info, resumeOffset);

        OutputStream out;
        if (info.targetFile != null) {
            try {
                // Append mode continues an existing partial file, matching the byte range the
                // server sent.
                out = new FileOutputStream(info.targetFile, true);
            } catch (FileNotFoundException e) {
                if (DXBConfig.VERBOSE) {
                    e.printStackTrace();
                }
                return 492;
            }
        } else {
            out = new ByteArrayOutputStream();
        }

        final String contentEncoding = conn.getContentEncoding();
        InputStream in = null;
        try {
            in = conn.getInputStream();
            if (in != null) {
                // The contains() test also matches values that carry gzip or deflate among other
                // text. gzip is checked first.
                if (contentEncoding != null && contentEncoding.contains("gzip")) {
                    in = new GZIPInputStream(in);
                    encodedBody = true;
                } else if (contentEncoding != null && contentEncoding.contains("deflate")) {
                    in = new InflaterInputStream(in);
                    encodedBody = true;
                }
                status = transferData(info, progressListener, in, out);
            } else {
                // Code 7 retries a response that gives no body stream.
                status = 7;
            }

        } catch (IOException ex) {
            // Code 7 covers failures from getInputStream() and from GZIPInputStream reading the
            // gzip header.
            status = 7;
        } finally {
            // Both streams are closed before the result is reported, so the file is complete on
            // disk when onTaskEnd runs.
            DXFileUtils.silentlyClose(out);
            DXFileUtils.silentlyClose(in);
        }

        if (status == 1) {
            info.status = 200;
            // cancelTask() marks the task as ended, so isCancelled() reports true from here on.
            cancelTask();
            // Removes this url's stored row, resetting ETag, length, redirect and retry counters
            // for any later download of it; before onTaskEnd, so that a download of the same url
            // started from onTaskEnd keeps the row it makes.
            storage.deleteData(DXBHashUtils.getStringMD5(info.url));
            if (info.targetFile != null) {
                progressListener.onTaskEnd(context, info, null);
            } else {
                // Only a memory download hands its bytes to the listener; a file download passes
                // null.
                progressListener.onTaskEnd(context, info, ((ByteArrayOutputStream) out).toByteArray());
            }
        }
        return status;
    }

    private File getFilesystemRoot(@NonNull String path) {
        // The root is chosen by path prefix so that the free-space check in transferData()
        // measures the right volume.
        File cache = Environment.getDownloadCacheDirectory();
        if (path.startsWith(cache.getPath())) {
            return cache;
        }
        File external = Environment.getExternalStorageDirectory();
        if (path.startsWith(external.getPath())) {
            return external;
        }
        throw new IllegalArgumentException("Cannot determine filesystem root for " + path);
    }


    private boolean isCancelled() {
        synchronized (this.info) {
            // State 2 is set by cancelTask(), both for a user's cancel and at every end of
            // execute(), so it means "stopped or finished".
            return this.info.state == 2;
        }
    }

    @Override
    protected void execute() {
        // Each execute() starts with a fresh retry budget and redirect count.
        storage.putInt("nf", 0);
        storage.putInt("rc", 0);
        // Each pass is one attempt. A normal return from startDownload() means the body was
        // written and onTaskEnd has already run.
        for (;;) {
            try {
                startDownload(info, progressListener);
                return;
            } catch (RetryDownload ex) {
                // Retry download
                int failures = storage.getInt("nf", 3);
                if (failures < 3) {
                    int randomTime = ex.getRandomRetryTime();
                    storage.putInt("nf", (failures + 1));

                    if (DXBConfig.DEBUG) {
                        DXBLOG.logE("Retry Download " + failures + " times", ex);
                    }

                    try {
                        // The wait comes from RetryDownload. An interrupt only shortens it.
                        Thread.sleep(randomTime);
                    } catch (InterruptedException ignored) {
                    }
                } else {
                    // When retries run out, the partial file is kept for a later execute() to
                    // resume.
                    info.status = 497;
                    cancelTask();
                    progressListener.onTaskEnd(context, info, null);
                    return;
                }
            } catch (HttpStatusException ex) {
                if (DXBConfig.DEBUG) {
                    DXBLOG.logE("Download Failed " + ex.getMsg(), ex);
                }
                info.status = ex.getStatusCode();
                switch (ex.getStatusCode()) {
                    case 492:
                        // Only a file error deletes the target. Cancels, 200 and other codes keep
                        // the bytes on disk.
                        if (info.targetFile != null) {
                            info.targetFile.delete();
                        }
                        break;
                    default:
                        break;
                }

                cancelTask();
                progressListener.onTaskEnd(context, info, null);
                return;
            }
        }
    }

    @Override
    public void cancelTask() {
        synchronized (this.info) {
            // Writing under the lock on info pairs with isCancelled(), so a cancel from another
            // thread is seen by the transfer loop.
            this.info.state = 2;
        }
    }
}
