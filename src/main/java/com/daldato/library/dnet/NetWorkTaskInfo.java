/*
 * Mutable description of one network task, shared between the caller and DownloadTask. A target
 * path makes it a file download, and none makes it a memory download. DownloadTask writes status,
 * redirectUrl and state back into it, reading and writing state under a lock on the object.
 */
package com.daldato.library.dnet;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.daldato.library.dxbase.DXBConfig;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Class NetWorkTaskInfo (descirbes a NetworkTaskImpl)
 */
public class NetWorkTaskInfo {

    @NonNull
    public String url;

    // save extra Headers
    @Nullable
    public Map<String, String> extraHeaders;

    // save response Headers
    @Nullable
    public List<String> headerNames;

    @Nullable
    public Map<String, List<String>> headers;

    @Nullable
    public String redirectUrl;

    public boolean resumable = true;
    public int status;
    public int mode;
    /**
     * Must be positive for file downloads; prepareResumeFile() rejects 0 or less and judges
     * completion against it.
     */
    public long totalBytes;
    /**
     * Bytes per second a download may take; 0 means no cap.
     */
    public long maxBandWidth;
    /**
     * Starts at 1; cancelTask() sets 2, both for a cancel and at the end of a task.
     */
    public int state = 1;

    @Nullable
    public File targetFile;

    @Nullable
    public String cookie;

    public NetWorkTaskInfo(@NonNull String url, @NonNull String targetFile) {
        this.url = url;
        this.targetFile = new File(targetFile);
    }

    public NetWorkTaskInfo(@NonNull String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        if (DXBConfig.VERBOSE) {
            StringBuilder sb = new StringBuilder();
            sb.append("Status=");
            sb.append(status);
            sb.append("\n");
            sb.append("mUrl=");
            sb.append(url);
            return sb.toString();
        } else {
            return super.toString();
        }
    }

}
