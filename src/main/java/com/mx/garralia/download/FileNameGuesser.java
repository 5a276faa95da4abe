/*
 * Picks the name a download is saved under: a non-empty name from the caller wins, and otherwise
 * android.webkit.URLUtil.guessFileName derives one. Both entry points are static, so callers never
 * need the instance.
 */
package com.mx.garralia.download;

import android.webkit.URLUtil;

/**
 * Works out the name a download is saved under from its URL, its Content-Disposition header and
 * its MIME type.
 */
public final class FileNameGuesser {

    private static FileNameGuesser instance = null;

    private FileNameGuesser() {
    }

    /**
     * Creates the single instance on the first call; because the method is synchronized,
     * concurrent first calls still get the same object.
     */
    public static synchronized FileNameGuesser getInstance() {
        if (instance == null) {
            instance = new FileNameGuesser();
        }
        return instance;
    }

    /**
     * The name the user gave, or the guessed one when there is none.
     */
    public static String resolveFileName(String url, String contentDisposition, String mimeType, String finalName) {
        // An empty name counts as no name, so "" falls through to the guessed one.
        if (finalName != null && finalName.length() > 0) {
            return finalName;
        }
        return guessFileName(url, contentDisposition, mimeType);
    }

    /**
     * The header's file name, else the last segment of the URL's path, else "downloadfile"; a name
     * without an extension gets the one of the MIME type.
     */
    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
