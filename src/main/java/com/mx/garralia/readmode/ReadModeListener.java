/*
 * Callbacks for one read mode extraction: success carries the extracted content and a readApi
 * value, and failure carries nothing.
 */
package com.mx.garralia.readmode;

/**
 * Told whether the script could extract the body of the page loaded for read mode.
 */
public interface ReadModeListener {

    void onReadModeSuccess(String content, String readApi);

    void onReadModeFail();
}
