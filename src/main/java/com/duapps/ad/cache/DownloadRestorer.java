package com.duapps.ad.cache;

/**
 * to restore the cached file system
 */
public interface DownloadRestorer {
    /** restore logic to accomplish the restore logic */
    void restore();
}
