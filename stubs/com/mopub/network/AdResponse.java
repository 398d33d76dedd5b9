package com.mopub.network;

/** Stand-in for MoPub's AdResponse: the body the request got. */
public class AdResponse {
    private final String body;

    AdResponse(String body) {
        this.body = body;
    }

    public String getStringBody() {
        return body;
    }
}
