package com.mopub.volley;

import com.mopub.network.AdRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Stand-in for MoPub's Volley RequestQueue: runs each request on a background thread. */
public class RequestQueue {
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public void add(AdRequest request) {
        executor.execute(request);
    }
}
