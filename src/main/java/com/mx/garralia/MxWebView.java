/*
 * Provides the WebView type used across the browser; both constructors only hand on to WebView,
 * and initialize() adds the tab-page settings on top of whatever the preferences already set, so
 * it must come after that binding.
 */
package com.mx.garralia;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The browser's WebView. Layouts and the read mode create it as a plain WebView; pages in tabs
 * get theirs from WebViewManager, which binds the preferences to its settings and then calls
 * initialize().
 */
public class MxWebView extends WebView {

    public MxWebView(Context context) {
        super(context);
    }

    /**
     * The AttributeSet form is the one layout inflation calls.
     */
    public MxWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * What a page in a tab needs beyond the preferences: new windows reach the WebChromeClient,
     * pages open in overview and zoom without the zoom buttons' room being taken from the page,
     * and the view takes focus so pages can read keys.
     */
    public void initialize() {
        WebSettings settings = getSettings();
        settings.setSupportMultipleWindows(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(true);
        // Scrollbars fade out when the page is not being scrolled.
        setScrollbarFadingEnabled(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
}
