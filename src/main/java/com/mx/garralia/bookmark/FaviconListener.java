/*
 * Receives favicons from the WebView icon database and hands each url and bitmap to
 * BookmarkDb.updateFavicon, which stores them in matching bookmarks a second later.
 */
package com.mx.garralia.bookmark;

import android.graphics.Bitmap;
import android.webkit.WebIconDatabase;

import com.mx.garralia.util.DebugLog;

final class FaviconListener implements WebIconDatabase.IconListener {
    FaviconListener() {}

    @Override
    public final void onReceivedIcon(String url, Bitmap icon) {
        StringBuilder logr = new StringBuilder();
        logr.append("onReceivedIcon").append("; url:").append(url);
        DebugLog.debug();
        BookmarkDb.updateFavicon(url, icon);
    }
}
