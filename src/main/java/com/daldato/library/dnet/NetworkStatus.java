/*
 * Classifies HTTP status codes by range: 3xx is a redirection, 4xx–5xx an error, and 2xx or
 * 4xx–5xx completed.
 */
package com.daldato.library.dnet;

public class NetworkStatus {
    public static boolean isRedirection(int code) {
        return code >= 300 && code < 400;
    }

    public static boolean isStatusCompleted(int code) {
        return code >= 200 && code < 300 || code >= 400 && code < 600;
    }

    public static boolean isStatusError(int code) {
        return code >= 400 && code < 600;
    }
}
