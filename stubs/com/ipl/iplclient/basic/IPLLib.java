package com.ipl.iplclient.basic;

/**
 * Stand-in for the attribution library (not served by any registry): only what this SDK calls.
 * Its verdict comes from the install referrer its receiver got: organic unless a referrer names
 * a medium other than "organic".
 */
public class IPLLib {
    private static volatile String referrer;

    public static boolean isOrganicUser() {
        return referrer == null || referrer.isEmpty() || referrer.contains("utm_medium=organic");
    }

    /** Called by the library's receiver. */
    public static void onReferrer(String value) {
        referrer = value;
    }
}
