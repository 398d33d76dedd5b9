package com.duapps.ad.video;

import android.os.Bundle;

/** How a rewarded video ended: watched to the reward or not, clicked or not. */
public class AdResult {
    private final boolean successfulView;
    private final boolean callToActionClicked;
    private final Bundle extras;

    public AdResult(boolean successfulView, boolean callToActionClicked) {
        // Without extras, getExtras() returns null.
        this(successfulView, callToActionClicked, null);
    }

    public AdResult(boolean successfulView, boolean callToActionClicked, Bundle extras) {
        this.successfulView = successfulView;
        this.callToActionClicked = callToActionClicked;
        this.extras = extras;
    }

    public boolean isSuccessfulView() {
        return successfulView;
    }

    public boolean isCallToActionClicked() {
        return callToActionClicked;
    }

    /** The network's reward details, when it gives any. */
    public Bundle getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        // Leaves out the extras.
        return "AdResult{successfulView=" + successfulView + ", clicked=" + callToActionClicked + "}";
    }
}
