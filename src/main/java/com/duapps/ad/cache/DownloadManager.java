/*
 * Downloads video files over HTTP into a size-limited disk cache and looks them up by an MD5 key
 * of their URL. init must run first to open the cache. Until then isNotReady is true, download
 * reports an error at once and lookups return null. download queues work on a single-thread
 * executor, so downloads run one after another. Each one first asks findCachedKey and
 * getCachedFile for a hit; otherwise it streams the response into a cache editor, following
 * redirects and resuming with Range requests after interruptions. Progress and the result go back
 * through DownloadCallback. The shared instance is created when the class loads.
 */
package com.duapps.ad.cache;

import android.content.Context;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadManager {

    public static final String TAG = DownloadManager.class.getSimpleName();

    /**
     * user agent for http connection
     */
    private static String userAgent;
    static {
        String uas = System.getProperty("http.agent");
        // The platform's http.agent property is used when it has a value; the fixed string is used
        // only when it is null or empty.
        if (TextUtils.isEmpty(uas)) {
            userAgent = "examplebrowser/3.2 (Linux; Android; Tapas OTA) Mozilla/5.0 (X11; U; Linux x86_64; en-US; rv:1.9.2.18) Gecko/20110628 Ubuntu/10.04 (lucid) Firefox/3.6.18";
        } else {
            userAgent = uas;
        }
    }
    /**
     * download executors
     */
    private ExecutorService executor;
    /**
     * download restorer
     */
    public DownloadRestorer restoreListener;
    /**
     * the download cache
     */
    public DiskLruCache cache;
    /**
     * cache's context
     */
    public Context context;
    /**
     * cache's base cache dir
     */
    public String baseDir;

    /**
     * Created eagerly when the class loads, and getInstance returns this same object on every
     * call.
     */
    private static DownloadManager INSTANCE = new DownloadManager();

    public DownloadManager() {
        // With a single worker thread, queued downloads run strictly in order and never two at
        // once, so two requests for one URL do not write the same cache entry concurrently.
        executor = Executors.newFixedThreadPool(1);
        // For every key in VideoCacheManager's caches, this clears invalid items with the reason
        // "download", iterating under the lock of that collection.
        restoreListener = new DownloadRestorer() {
            @Override
            public void restore() {
                // rebuild the cache items of every cache for the downloaded files
                VideoCacheManager manager = VideoCacheManager.getInstance();
                int siz = manager.caches.size();
                synchronized (manager.caches) {
                    for (int i = 0; i < siz; i++) {
                        manager.clearInvalid(manager.caches.keyAt(i), "download");
                    }
                }
            }
        };
    }

    /**
     * get the instance
     */
    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    /**
     * Opens the video cache in the folder {@code dir} under the app's cache directory. Until this
     * has run, downloads fail and nothing is found in the cache.
     */
    public final synchronized void init(Context context, String dir) {
        // Repeated calls after a successful open are ignored. If opening failed, cache is still
        // null and a later call tries again.
        if (cache != null) {
            return;
        }
        // Keeping the application context avoids holding on to an activity that may have been
        // passed in as context.
        this.context = context.getApplicationContext();
        File folder = new File(this.context.getCacheDir(), dir);
        try {
            // The size limit is 200 * 1024 * 1024 = 209,715,200 bytes. baseDir is set only after
            // the open succeeds, so a failure leaves isNotReady true.
            cache = DiskLruCache.open(folder, 1, 1, 200L * 1024 * 1024);
            baseDir = folder.getPath();
        } catch (IOException e) {
            // A failure is only logged here. Callers learn of it later through download's "base
            // dir empty" error.
            AdLog.logError(TAG, "cannot open the video cache in " + folder, e);
        }
    }

    /**
     * to generate a md5 code
     *
     * @param str  the string to generate md5 code
     * @return md5 code
     */
    static String md5(String str) {
        try {
            // The key is the lowercase hex MD5 of the string's bytes in the platform default
            // charset, 32 characters long.
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // The & 0xFF turns negative bytes into 0 to 255 first. Adding 0x100 then forces
                // three hex digits, so substring(1) keeps a zero-padded pair: byte 0x0A gives
                // 0x10A, then "10a", then "0a".
                hexString.append(Integer.toString((aMessageDigest & 0xFF) + 0x100, 16).substring(1));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            // couldn't hash using MD5, fall back to hashCode
        }
        // Reached only if MD5 is unavailable; the key is then the decimal hashCode, which may be
        // negative.
        return String.valueOf(str.hashCode());
    }

    /**
     * quietly close closeables
     */
    private static void closeQuietly(Closeable... closeables) {
        try {
            for (Closeable clo : closeables) {
                if (clo != null) {
                    // Null entries are skipped and any exception from close is swallowed.
                    clo.close();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * check if the setup has been complished
     */
    private boolean isNotReady() {
        // Stays true until init has both opened the cache and set baseDir.
        return TextUtils.isEmpty(baseDir) || cache == null;
    }

    /**
     * get the cached file
     */
    public final File getCachedFile(String key) {
        // Returns null when the cache is not ready, the key is empty, the cache has no snapshot
        // for the key, or the lookup throws; otherwise it returns the first file of the entry.
        File cachedFile = null;
        if (!isNotReady()) {
            try {
                if (!TextUtils.isEmpty(key)) {
                    DiskLruCache.Snapshot snapshot = cache.get(key);
                    if (snapshot != null) {
                        cachedFile = snapshot.files[0];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedFile;
    }

    /**
     * download a url into local file system
     *
     * @param downloadUrl the url waiting to download
     * @param callback downloading callback
     */
    public final void download(final String downloadUrl, final DownloadCallback callback) {
        // This error is reported synchronously on the caller's thread, while every other outcome
        // is reported later from the executor thread.
        if (isNotReady()) {
            callback.onError("base dir empty");
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A hit is answered with hit = true and the file length cast to int, without
                    // any network request.
                    String cachedKey = findCachedKey(downloadUrl);
                    if (!TextUtils.isEmpty(cachedKey)) {
                        //if there is item in the cache
                        File existFile = getCachedFile(cachedKey);
                        if (existFile.exists()) {
                            callback.onComplete(cachedKey, (int) existFile.length(), true);
                            new StringBuilder().append(downloadUrl)
                                    .append("-> already downloaded, onCompletion invoked, key is ").append(cachedKey);
                            return;
                        }
                    }
                    // http_jump is checked after it is incremented, so the tenth redirect fails
                    // and at most nine are followed.
                    int MAX_JUMP = 10;

                    URL url = new URL(downloadUrl);
                    final String key = md5(url.toString());
                    String contentType = "video";
                    boolean completed = false;
                    DiskLruCache.Editor editor = null;
                    OutputStream outputStream = null;
                    HttpURLConnection connection = null;
                    InputStream input = null;
                    try {
                        // A null editor means the entry cannot be edited now; the return below
                        // still runs the finally block.
                        editor = cache.edit(key);
                        if (editor == null) {
                            callback.onError("editor open fail, key is " + key);
                            return;
                        } else {
                            outputStream = editor.newOutputStream();
                        }
                        int status_code;
                        int lastPrecent = 0;
                        int http_jump = 0;
                        int protocol_ex_occurs = 0;
                        int range_start = 0;
                        int contentLength = 0;
                        // Each pass opens a fresh connection. Passes repeat for redirects and
                        // after a ProtocolException, and they end once the body is fully written
                        // and committed.
                        while (!completed) {
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setDoInput(true);
                            // 10 mins
                            connection.setReadTimeout(600000);
                            // 1 min
                            connection.setConnectTimeout(60000);
                            connection.setRequestMethod("GET");

                            connection.setRequestProperty("User-Agent", userAgent);
                            connection.setRequestProperty("Connection", "keep-alive");
                            connection.setRequestProperty("Pragma", "no-cache");
                            // contentLength is zero only on the first pass, so the Range header is
                            // sent only on retries and starts at the bytes already written: after
                            // 1,200,000 of 5,000,000 bytes it asks for bytes=1200000-5000000.
                            if (contentLength > 0) {
                                //only retry needs set ranged
                                String rangedString = "bytes=" + String.valueOf(range_start) + '-' + String.valueOf(contentLength);
                                new StringBuilder("retryDownload :").append(url)
                                        .append(", range config: ").append(rangedString);
                                connection.setRequestProperty("Range", rangedString);
                            }
                            status_code = connection.getResponseCode();
                            String contentTypeResponse = connection.getHeaderField("Content-Type");

                            // A file answer (200, 206) with a missing, text or json content type is
                            // rejected; a redirect's own type does not matter.
                            boolean fileAnswer = status_code == HttpURLConnection.HTTP_OK
                                    || status_code == HttpURLConnection.HTTP_PARTIAL;
                            if (fileAnswer && (TextUtils.isEmpty(contentTypeResponse) || contentTypeResponse.contains("text")
                                    || contentTypeResponse.contains("json"))) {
                                throw new RuntimeException("contentType is :" + contentTypeResponse + ", obviously not a file, url is " + url);
                            }
                            // With a file answer, the check above has already ruled out an empty
                            // type, so toLowerCase has a value. With contentType "video",
                            // "video/mp4" passes and "application/octet-stream" is rejected.
                            if (fileAnswer && !TextUtils.isEmpty(contentType) && !contentTypeResponse.toLowerCase().contains(contentType)) {
                                throw new RuntimeException("contentType is :" + contentTypeResponse + ", didn't include " + contentType
                                        + ", url is " + url);
                            }

                            switch (status_code) {
                                case HttpURLConnection.HTTP_OK:
                                case HttpURLConnection.HTTP_PARTIAL:
                                    break;
                                case HttpURLConnection.HTTP_MOVED_TEMP:
                                case HttpURLConnection.HTTP_MOVED_PERM:
                                case HttpURLConnection.HTTP_SEE_OTHER:
                                case 307: // temporary redirect
                                    // The next pass of the loop connects to the Location URL,
                                    // still sending the same headers.
                                    String loc = connection.getHeaderField("Location");
                                    url = new URL(loc);
                                    http_jump++;
                                    if (http_jump < MAX_JUMP) {
                                        continue;
                                    } else {
                                        throw new RuntimeException("too many http jumps! " + url);
                                    }
                                // Any other status, such as 404 or 500, fails the download.
                                default:
                                    throw new RuntimeException("connect error, response code is " + status_code);
                            }
                            if (contentLength <= 0) {
                                //with a contentLength > 0 , regarded as retry, keep the first length
                                contentLength = connection.getContentLength();
                            }
                            // The bounds are 50 * 1024 * 1024 = 52,428,800 bytes above and 50,000
                            // bytes below. An unknown length of -1 also fails the lower check.
                            if (contentLength > (50 * 1024 * 1024)) {
                                throw new RuntimeException("file too large, size is :" + contentLength + ", url is " + url);
                            }
                            if (50 * 1000 > contentLength) {
                                throw new RuntimeException("file too small, size is :" + contentLength + ", url is " + url);
                            }
                            input = connection.getInputStream();
                            byte[] data = new byte[1024 * 4];
                            int count;
                            int precent = 0;
                            try {
                                while ((count = input.read(data)) > 0) {
                                    outputStream.write(data, 0, count);
                                    range_start += count;
                                    // Using 100L makes the product a long: 30,000,000 bytes * 100
                                    // would pass the int limit of 2,147,483,647. For 2,600,000 of
                                    // 5,200,000 bytes the result is 50.
                                    precent = (int) (range_start * 100L / contentLength);

                                    // onProgress fires only when the whole percentage rises, so a
                                    // steady transfer reports each percentage at most once.
                                    if (precent - lastPrecent > 0) {
                                        lastPrecent = precent;
                                        if (callback != null) {
                                            callback.onProgress(precent);
                                        }
                                        if ((precent % 10) == 0) {
                                            new StringBuilder("file download progress:").append(precent)
                                                    .append(",url:--->").append(url.toString());
                                        }
                                    }
                                }
                            } catch (ProtocolException exProtocol) {
                                new StringBuilder("download is interrupted by ProtocolException msg is :")
                                        .append(exProtocol.getMessage());
                                // The bytes already written stay in outputStream and range_start
                                // keeps its count, so the next pass resumes from there.
                                connection.disconnect();
                                closeQuietly(input);
                                protocol_ex_occurs++;
                                // The fourth ProtocolException fails the download, so at most
                                // three resumed attempts are made.
                                if (protocol_ex_occurs >= 4) {
                                    throw new RuntimeException("too many interruption, to many retries!");
                                }
                                // retry with a ranged request
                                continue;
                            }
                            // Flushing before the edit is completed makes sure buffered bytes
                            // reach the file first.
                            outputStream.flush();
                            if (editor.created) {
                                cache.completeEdit(editor, false);
                                //remove it if created way
                                cache.remove(editor.entry.key);
                            } else {
                                cache.completeEdit(editor, true);
                            }
                            // Marking the editor committed stops abortUnlessCommitted in the catch
                            // below from undoing this entry if a later step throws.
                            editor.committed = true;
                            cache.flush();
                            new StringBuilder("complete for ").append(url).append("\n key--->").append(key);
                            if (callback != null) {
                                // The length reported is the one from the first response, not a
                                // count of the bytes written.
                                callback.onComplete(key, contentLength, false);
                            }
                            //no ProtocolException interrupt, all complete
                            completed = true;
                        }
                    } catch (Exception e) {
                        // Every failure in the transfer ends up here, including the
                        // RuntimeExceptions thrown above. The uncommitted edit is aborted, then
                        // the error is wrapped for the outer catch.
                        if (editor != null) {
                            editor.abortUnlessCommitted();
                        }
                        throw new RuntimeException("error in downloading :" + e.getClass().getName(), e);
                    } finally {
                        // Runs on every exit, including the early return when no editor is
                        // available.
                        if (connection != null) {
                            connection.disconnect();
                        }
                        closeQuietly(input, outputStream);
                    }
                } catch (Exception e) {
                    // onError receives the exception object itself, whereas the not-ready case
                    // passes a String.
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * find the stored cache item
     * return null if no this url cache file stored in disk
     */
    public final String findCachedKey(String url) {
        // Only the presence of a snapshot is checked. The caller still has to check the file
        // itself, as download does with exists().
        String result = null;
        if (!isNotReady()) {
            try {
                String key = md5(url);
                if (cache.get(key) == null) {
                    //this is not existed in disk cache
                } else {
                    result = key;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * downloading callback
     */
    public interface DownloadCallback {
        /**
         * on download error
         */
        void onError(Object error);

        /**
         * on download progress, from 0~100
         */
        void onProgress(int progress);

        /**
         * on download completion
         *
         * @param key the file's key in cache
         * @param hit true if the file has been downloaded before,
         *            false if a new download has just complished
         */
        void onComplete(String key, int fileLength, boolean hit);
    }
}
