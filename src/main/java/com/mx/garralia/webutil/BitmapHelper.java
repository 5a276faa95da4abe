/*
 * Scales a bitmap to an exact size with filtering; the aspect ratio is not kept.
 */
package com.mx.garralia.webutil;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public final class BitmapHelper {

    private BitmapHelper() {
    }

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
