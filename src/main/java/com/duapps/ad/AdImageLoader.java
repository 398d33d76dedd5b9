package com.duapps.ad;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.daldato.outerads.ad.base.ImageLoaderHelper;
import com.duapps.ad.base.DuAdNetwork;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Ad images through the SDK's image loader (Universal Image Loader, disk cached).
 */
public class AdImageLoader {
    private static final AdImageLoader INSTANCE = new AdImageLoader();

    public static AdImageLoader getInstance() {
        return INSTANCE;
    }

    private ImageLoader loader() {
        return ImageLoaderHelper.getInstance(DuAdNetwork.getContext());
    }

    /** Fetches the image into the cache, for a later display. */
    public void preloadImage(String url) {
        // With a null listener the bitmap is only cached and nobody is told.
        loader().loadImage(url, ImageLoaderHelper.getDefaultOptions(), null);
    }

    /**
     * listener must not be null; every callback is forwarded to it unchecked.
     */
    public void displayImage(String url, ImageView view, final ImageLoadListener listener) {
        // Cancelled loads are not forwarded. SimpleImageLoadingListener leaves onLoadingCancelled
        // empty.
        loader().displayImage(url, view, ImageLoaderHelper.getDefaultOptions(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                listener.onLoadingStarted(imageUri, view);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The failure kind goes out as the FailType ordinal, so the codes follow that
                // enum's order.
                listener.onLoadingFailed(imageUri, view, failReason.getType().ordinal());
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                listener.onLoadingComplete(imageUri, view, loadedImage);
            }
        });
    }
}
