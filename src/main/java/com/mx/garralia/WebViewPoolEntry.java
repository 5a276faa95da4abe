/*
 * Pool record tying a WebView to its owning WebViewManager, with a reference count that starts at
 * 0 and that WebViewPool.release decrements.
 */
package com.mx.garralia;

import android.webkit.WebView;

final class WebViewPoolEntry {
    final WebViewManager owner;

    int refCount;
    WebView webView;

    WebViewPoolEntry(WebViewManager manager, WebView webView) {
        owner = manager;
        this.webView = webView;
        refCount = 0;
    }
}
