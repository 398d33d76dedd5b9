package com.daldato.outerads.ad.trigger;

/**
 * Style of the trigger screen's button: resource ids of its colour, corner radius and text colour.
 */
public class TriggerButtonConfig {
    private final int btnColorResId;
    private final int btnRadiusResId;
    private final int textColorResId;

    /**
     * All three are resource ids, not colour or pixel values. Resolve them through Resources
     * before use.
     */
    public TriggerButtonConfig(int btnColorResId, int btnRadiusResId, int textColorResId) {
        this.btnColorResId = btnColorResId;
        this.btnRadiusResId = btnRadiusResId;
        this.textColorResId = textColorResId;
    }

    public int getBtnColorResId() {
        return btnColorResId;
    }

    public int getBtnRadiusResId() {
        return btnRadiusResId;
    }

    public int getTextColorResId() {
        return textColorResId;
    }
}
