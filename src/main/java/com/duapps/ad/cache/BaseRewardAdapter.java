package com.duapps.ad.cache;

/**
 * Base of the show handles: one may be shown as long as it is ready, and letting go of it
 * does nothing more.
 */
public abstract class BaseRewardAdapter implements AdLoadListener {
    @Override
    public boolean canShow() {
        // A handle is dropped from the cache as soon as it stops being ready.
        return isReady();
    }

    @Override
    public boolean dismiss() {
        return true;
    }
}
