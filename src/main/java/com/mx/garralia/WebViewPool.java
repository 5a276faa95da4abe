/*
 * Holds reference-counted WebViewPoolEntry records; release drops one reference and, when the
 * count reaches zero, removes the entry and destroys its WebView.
 */
package com.mx.garralia;

import android.webkit.WebView;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;

final class WebViewPool {
    final WebViewManager localWebViewManager;

    WebViewPool(WebViewManager paramWebViewManager) {
        localWebViewManager = paramWebViewManager;
        this.pool = new ArrayList<>();
    }

    /**
     * Finds the entry by identity; the loop breaks on a match and otherwise resets entry, so no
     * match leaves it null.
     */
    final void release(WebView webview) {
        WebViewPoolEntry entry = null;
        
        for (int i = 0; i < this.pool.size(); i++) {
            entry = pool.get(i);
            if (entry.webView == webview) {
                break;
            }
            
            entry = null;
        }

        // Also thrown for a view already fully released, because its entry was removed from the
        // pool.
        if (entry == null) {
            throw new IllegalStateException(
                    "this webview not obatain from webview pool");
        }

        entry.refCount--;
        // Example: an entry with refCount 2 needs two release calls before its WebView is
        // destroyed.
        if (entry.refCount == 0) {
            DebugLog.log();
            pool.remove(entry);
            // Settings are unregistered and listeners cleared before destroy, and the reference is
            // nulled last so the dead view is not reused.
            BrowserPreferences prefs = BrowserPreferences.getInstance();

            if (entry.webView.getSettings() != null) {
                prefs.unregisterSettings(entry.webView.getSettings());
            }

            entry.webView.setDownloadListener(null);
            entry.webView.setOnLongClickListener(null);
            entry.webView.destroy();
            entry.webView = null;
        }
    }

    /**
     * Entries currently handed out, created in the constructor.
     */
    ArrayList<WebViewPoolEntry> pool;
}
