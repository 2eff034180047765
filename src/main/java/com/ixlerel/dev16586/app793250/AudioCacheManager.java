package com.ixlerel.dev16586.app793250;

/**
 * What a cache of downloaded audio files offers its clients; {@link AudioCacheService} is the one
 * implementation.
 */
public interface AudioCacheManager {

    /**
     * Told of every change of an item's status, with the item's URL.
     */
    interface CacheStatusListener {
        void onStatusChanged(String url, CacheItem.CacheStatus status);
    }
}
