package com.duapps.ad.entity.video;

/**
 * The video of a native video ad: its URL, the key its plays are logged under, and how long it
 * plays before it may be skipped.
 */
public class DuVideoController {
    private final String videoUrl;
    private final String logKey;
    private final int keyMillis;

    /**
     * No argument is checked; a null logKey shows in toString() as "null".
     */
    public DuVideoController(String videoUrl, String logKey, int keyMillis) {
        this.videoUrl = videoUrl;
        this.logKey = logKey;
        this.keyMillis = keyMillis;
    }

    /** Milliseconds of play before the video may be skipped. */
    public int getKeyMillis() {
        return keyMillis;
    }

    /** "url$$%logKey", the form the video cache splits. */
    @Override
    public String toString() {
        return videoUrl + "$$%" + logKey;
    }
}
