package com.duapps.ad.mopub.model;

/** What a click report of a MoPub ad sends. */
public class ClickData {
    public String adUnitId;
    public String clickUrl;
    /**
     * Fields start null; set the ones the report needs before sending.
     */
    public String extraData;
}
