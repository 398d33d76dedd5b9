package com.duapps.ad;

/**
 * Event codes of the ad kinds, as the event hub carries them.
 */
public enum AdCategories {
    /**
     * The hub gets getValue(), not the constant's name.
     */
    INTERSITIAL("interstitial");

    private final String value;

    AdCategories(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
