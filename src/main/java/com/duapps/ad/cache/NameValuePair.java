package com.duapps.ad.cache;

/** A form field: name and value. */
public class NameValuePair {
    /**
     * Both fields are public and final; a null name or value is stored as given.
     */
    public final String name;
    public final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
