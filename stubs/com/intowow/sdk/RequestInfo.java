package com.intowow.sdk;

/** Stand-in for Intowow's RequestInfo. */
public class RequestInfo {
    private String placement;

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public String getPlacement() {
        return placement;
    }
}
