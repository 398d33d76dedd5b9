/*
 * Process-wide enum singleton holding a thread-safe map from string keys to CachedAd entries;
 * INSTANCE and getInstance return the same object.
 */
package com.duapps.ad.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 注册所有缓存的广告请求
 */
public enum AdCacheRegistry {

    INSTANCE;
    /**
     * 存放视频映射信息
     */
    public final Map<String, CachedAd> channels;

    private static final String TAG = AdCacheRegistry.class.getSimpleName();


    AdCacheRegistry() {
        channels = new ConcurrentHashMap<String, CachedAd>();
    }

    public static AdCacheRegistry getInstance() {
        return INSTANCE;
    }

}
