package com.duapps.ad.base;

/**
 * The end of one load: onStart first, then onSuccess (status 200) or onFail.
 */
public abstract class AdLoadCallback<T> {
    public abstract void onStart();

    /**
     * AdRequestManager passes 200 here and, to onFail, the HTTP status or 3001 for its own errors.
     */
    public abstract void onSuccess(int status, T data);

    public abstract void onFail(int status, String msg);
}
