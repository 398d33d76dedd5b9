package com.mopub.network;

import android.content.Context;

import com.mopub.volley.RequestQueue;

/** Stand-in for MoPub's Networking: one request queue for the process. */
public class Networking {
    private static final RequestQueue QUEUE = new RequestQueue();

    public static RequestQueue getRequestQueue(Context context) {
        return QUEUE;
    }
}
