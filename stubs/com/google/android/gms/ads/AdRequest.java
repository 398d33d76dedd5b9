package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Mobile Ads' AdRequest: what a load asks for. */
public class AdRequest {
    /** Google's no-fill error code. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public final List<String> testDevices;
    public final String contentUrl;

    private AdRequest(Builder builder) {
        testDevices = builder.testDevices;
        contentUrl = builder.contentUrl;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<String>();
        private String contentUrl;

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder setContentUrl(String url) {
            contentUrl = url;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
