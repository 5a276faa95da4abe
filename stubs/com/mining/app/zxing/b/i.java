/*
 * Stand-in for the Bitmap luminance source of the com.mining.app.zxing capture library (a ZXing
 * camera port that no registry serves). It does the real work: zxing core reads the picture's
 * pixels through it.
 */
package com.mining.app.zxing.b;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;

public final class i extends LuminanceSource {

    private final RGBLuminanceSource source;

    public i(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        source = new RGBLuminanceSource(width, height, pixels);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return source.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return source.getMatrix();
    }
}
