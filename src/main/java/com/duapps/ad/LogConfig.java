package com.duapps.ad;

/**
 * Mutable static switches read across the package. A change applies from the next check onward.
 */
public class LogConfig {
    public static final String Env_Production = "prod";
    public static boolean logEnabled = true;
    public static boolean deferredLinkEnabled = true;
    /** Whether the report SDK logs each report it sends. */
    public static boolean REPORT_MODE = false;
    public static String environment = Env_Production;

    /**
     * True only while environment equals Env_Production.
     */
    public static boolean isProduction(){
        return LogConfig.Env_Production.equals(LogConfig.environment);
    }
}
