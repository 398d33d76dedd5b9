package com.mopub.volley;

/** Stand-in for MoPub's Volley error: the HTTP status (0 when no answer came) and a message. */
public class VolleyError extends Exception {
    private final int statusCode;

    public VolleyError(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
