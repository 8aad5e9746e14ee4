// Stand-in for GSYVideoPlayer (CarGuo) written for this project: the cache setting this app makes.
package com.shuyu.gsyvideoplayer.cache;

/**
 * Remembers which cache manager class the app chose (e.g. ExoPlayerCacheManager). The stand-in
 * player streams without a cache, so the choice is only recorded.
 */
public final class CacheFactory {

    private static Class<?> cacheManager;

    private CacheFactory() {
    }

    public static void setCacheManager(Class<?> cacheManagerClass) {
        cacheManager = cacheManagerClass;
    }
}
