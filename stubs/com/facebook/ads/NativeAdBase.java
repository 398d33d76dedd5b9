package com.facebook.ads;

/** Stand-in for Facebook Audience Network's NativeAdBase: only its Rating is used. */
public abstract class NativeAdBase implements Ad {
    public static class Rating {
        private final double value;

        public Rating(double value) {
            this.value = value;
        }

        public double getValue() {
            return value;
        }
    }
}
