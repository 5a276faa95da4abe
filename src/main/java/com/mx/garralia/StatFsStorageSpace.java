/*
 * Answers StorageSpace queries for one path through StatFs, multiplying block counts by the block
 * size.
 */
package com.mx.garralia;

import android.os.StatFs;

public final class StatFsStorageSpace implements StorageSpace {

    private StatFs statFs;

    public StatFsStorageSpace(String path) {
        statFs = new StatFs(path);
    }

    @Override
    public final long getAvailableSpace() {
        // Casting to long before multiplying keeps large volumes from overflowing int, e.g. 2^20
        // blocks × 4096 bytes.
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    @Override
    public final long getTotalSpace() {
        return (long) statFs.getBlockCount() * statFs.getBlockSize();
    }

}
