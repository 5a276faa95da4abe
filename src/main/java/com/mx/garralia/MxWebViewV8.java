/*
 * Adds no behaviour to MxWebView: both constructors pass straight through, so its settings come
 * only from initialize() and the preferences.
 */
package com.mx.garralia;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The WebView that WebViewManager hands to the pages of the tabs.
 */
public class MxWebViewV8 extends MxWebView {

    public MxWebViewV8(Context context) {
        super(context);
    }

    public MxWebViewV8(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
