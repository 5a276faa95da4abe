/*
 * Compares the external storage state with MEDIA_MOUNTED. A read-only mount reports a different
 * state string, so it yields false.
 */
package com.mx.util;

import android.os.Environment;

/**
 * State of the external storage.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** True if the external storage is mounted for reading and writing. */
    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
