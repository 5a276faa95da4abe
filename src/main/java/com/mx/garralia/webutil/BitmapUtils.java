/*
 * Decodes in two passes: the bounds first, then the pixels at a sample size chosen from those
 * bounds.
 */
package com.mx.garralia.webutil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding images without loading more pixels than are shown.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes the image file, sampled down by a power of two while it stays at least width x
     * height. Null if the file is not an image.
     */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // For a 4000x3000 image and 1000x700, the loop halves to 2000x1500, then to 1000x750, then
        // stops because 500 < 1000, so sample is 4. A width or height of 0 or less keeps sample at
        // 1.
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
