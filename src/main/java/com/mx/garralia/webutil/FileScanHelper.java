/*
 * Hands one saved path to MediaScannerConnection so the media index picks it up, with no MIME type
 * hint and no completion callback.
 */
package com.mx.garralia.webutil;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media scanner about files the browser saved, so galleries and players list them.
 */
public final class FileScanHelper {

    private FileScanHelper() {
    }

    public static void scanFile(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] {path}, null, null);
    }
}
