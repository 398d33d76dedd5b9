package com.duapps.ad.cache;

/** Hears an HTTP download's progress. */
public interface ProgressListener {
}
