/*
 * Replaces WebIconDatabase.getInstance under Robolectric with one shared instance whose every
 * method does nothing. Icon requests therefore never reach their IconListener, and callers simply
 * get no icons.
 */
package com.mx.launch;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part: Robolectric has no WebView provider, so WebIconDatabase.getInstance() throws
 * there. As on a device where the WebView keeps no icon database, it answers with one that keeps
 * nothing and never calls back.
 */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

    /**
     * It holds no state, so one object serves every caller and every test.
     */
    private static final WebIconDatabase EMPTY = new WebIconDatabase() {
        @Override
        public void open(String path) {
        }

        @Override
        public void close() {
        }

        @Override
        public void removeAllIcons() {
        }

        @Override
        public void requestIconForPageUrl(String url, IconListener listener) {
        }

        @Override
        public void bulkRequestIconForPageUrl(ContentResolver resolver, String where, IconListener listener) {
        }

        @Override
        public void retainIconForPageUrl(String url) {
        }

        @Override
        public void releaseIconForPageUrl(String url) {
        }
    };

    @Implementation
    protected static WebIconDatabase getInstance() {
        return EMPTY;
    }
}
