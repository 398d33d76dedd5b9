package com.daldato.library.dxbase;

/**
 * Log gates of the library: DEBUG for failures and decisions, VERBOSE for per-request detail.
 */
public class DXBConfig {
    /**
     * Not final, so a host can switch logging on at runtime.
     */
    public static boolean DEBUG = false;
    public static boolean VERBOSE = false;
}
