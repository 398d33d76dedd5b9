package com.duapps.ad;

import android.graphics.Bitmap;
import android.view.View;

/** How an image load for a view ends. */
public interface ImageLoadListener {
    void onLoadingStarted(String imageUrl, View view);

    void onLoadingFailed(String imageUrl, View view, int failReason);

    void onLoadingComplete(String imageUrl, View view, Bitmap loadedImage);
}
