package com.daldato.outerads;

/**
 * Sids set through {@link DuOuterAdNetwork} and read by the outer ad controllers.
 */
public class Constant {
    /**
     * These are zero until set. SplashScreenAdController treats a splash sid of zero or below as
     * no splash.
     */
    public static int exitSid;
    public static int fullScreenSid;
    public static int interstitialAdSid;
    /** Popup sid. */
    public static int popupSid;
    /** Sid of the rewarded video behind the notification ad. */
    public static int videoAdSid;
    public static int splashScreenSid;
    public static int triggerSid;
}
