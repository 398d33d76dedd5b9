package com.duapps.ad.cache;

/** A name and value of the video SDK's parameters. */
public class VsdkParam {
    public final String name;
    public final String value;

    public VsdkParam(String name, String value) {
        // Both are kept as given; null is not checked.
        this.name = name;
        this.value = value;
    }
}
