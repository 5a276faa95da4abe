/*
 * Computes the application cache's size limit from a StorageSpace and from the current cache size
 * that a SizeSource reports.
 */
package com.mx.garralia;

import android.content.Context;

/**
 * Sizes the WebView application cache: a quarter of the storage, no more than half of what is
 * still free, and never less than what the cache already holds.
 */
public final class AppCache {

    private final StorageSpace storage;

    private final SizeSource cache;

    public AppCache(Context context, StorageSpace storage, SizeSource cache) {
        this.storage = storage;
        this.cache = cache;
    }

    /**
     * The largest size the application cache may grow to, in bytes.
     */
    public long getCacheSize() {
        // Example: 32 GB total and 6 GB free give min(8 GB, 3 GB) = 3 GB; if the cache already
        // holds 4 GB, 4 GB is returned, so the limit never falls below the current size.
        long size = Math.min(storage.getTotalSpace() / 4, storage.getAvailableSpace() / 2);
        return Math.max(size, cache.getCacheSize());
    }
}
