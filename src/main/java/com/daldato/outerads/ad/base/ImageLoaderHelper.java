/*
 * Configures the process-wide ImageLoader singleton once, on the first getInstance call, with a
 * disk cache in an app-owned cache subdirectory and five loader threads. It also hands out one
 * shared set of display options that decode to RGB_565 and cache on disk but not in memory.
 * Callers should obtain the loader through getInstance so the configuration is applied before
 * first use.
 */
package com.daldato.outerads.ad.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * Lazily initializes the shared ImageLoader and provides default display options.
 */
public class ImageLoaderHelper {

    /**
     * Set only after initImageLoader returns, so later calls skip configuration.
     */
    private static boolean initialized = false;

    private static DisplayImageOptions defaultOptions;

    private static void initImageLoader(Context context) {
        // The path is a subdirectory name resolved under the app's own cache location.
        File cacheDir = StorageUtils.getOwnCacheDirectory(context, "dianxin/imagecache/");
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .diskCacheSize(1024 * 1024 * 10)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .threadPoolSize(5)
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static DisplayImageOptions getDefaultOptions() {
        // Built on the first call; every later call returns the same instance.
        if (defaultOptions == null) {
            defaultOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .decodingOptions(new BitmapFactory.Options())
                    .cacheInMemory(false)
                    .cacheOnDisk(true).build();
        }

        return defaultOptions;
    }

    public static ImageLoader getInstance(Context context) {
        // Only the context from the first call is used for configuration; contexts passed later
        // are ignored.
        if (!initialized) {
            synchronized (ImageLoaderHelper.class) {
                if (!initialized) {
                    initImageLoader(context);
                    initialized = true;
                }
            }
        }
        return ImageLoader.getInstance();
    }
}
