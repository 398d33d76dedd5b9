package com.duapps.ad;

/**
 * Why an ad did not come. The constants are shared instances, so callers may compare them with ==.
 */
public class AdError {
    public static final AdError NETWORK_ERROR = new AdError(1000, "Network Error");
    public static final AdError NO_FILL = new AdError(1001, "No Fill");
    public static final AdError TIME_OUT_ERROR = new AdError(3000, "Time Out");
    public static final AdError UNKNOW_ERROR = new AdError(3001, "Unknown Error");
    public static final AdError IS_ACTIVITY_ERROR = new AdError(3003, "No foreground Activity");

    private final int errorCode;
    private final String errorMessage;

    /**
     * A new AdError with the same code is a different object. == matches only the shared
     * constants, so compare codes otherwise.
     */
    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
