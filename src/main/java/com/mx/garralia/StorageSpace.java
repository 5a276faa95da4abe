package com.mx.garralia;

/**
 * Both values are in bytes.
 */
public interface StorageSpace {
    /**
     * get total storage space(bytes)
     */
    public long getTotalSpace();

    /**
     * get available storage space(bytes)
     */
    public long getAvailableSpace();
}
