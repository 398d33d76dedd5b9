package com.duapps.ad.cache;

import java.util.List;
import java.util.Map;

/** Hears an HTTP download's progress. */
public interface DownloadProgressListener {
    void onStart(String url, long contentLength, int responseCode, Map<String, List<String>> headers);

    void onProgress(String url, long bytesRead, long contentLength);
}
