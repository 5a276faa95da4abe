/*
 * A single callback carrying two strings, the content and readApi.
 */
package com.mx.garralia.readmode;

/**
 * Told when the read detection script finds that the page can be shown in read mode.
 */
public interface ReadModeDetectListener {

    void onReadingMode(String content, String readApi);
}
