package com.mx.garralia;

/**
 * Reports a cache's size in bytes.
 */
public interface SizeSource {
    /**
     * get current size of cache(bytes)
     */
    public long getCacheSize();
}
