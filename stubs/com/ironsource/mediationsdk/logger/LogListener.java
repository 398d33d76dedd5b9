package com.ironsource.mediationsdk.logger;

/** Stand-in for IronSource's LogListener. */
public interface LogListener {
    void onLog(IronSourceLogger.IronSourceTag tag, String message, int level);
}
