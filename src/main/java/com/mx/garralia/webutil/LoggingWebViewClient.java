/*
 * A WebView client that adds debug logging at page start and page finish on top of the default
 * handling.
 */
package com.mx.garralia.webutil;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.garralia.util.DebugLog;

final class LoggingWebViewClient extends WebViewClient
{

    LoggingWebViewClient()
    {
    }

    public final void onPageFinished(WebView webview, String s)
    {
        super.onPageFinished(webview, s);
        (new StringBuilder()).append("onPageFinished:").append(s).toString();
        DebugLog.debug();
    }

    public final void onPageStarted(WebView webview, String s, Bitmap bitmap)
    {
        super.onPageStarted(webview, s, bitmap);
        (new StringBuilder()).append("onPageStarted:").append(s).toString();
        DebugLog.debug();
    }

    /**
     * Returning false lets the WebView load every link itself instead of handing it to another
     * app.
     */
    public final boolean shouldOverrideUrlLoading(WebView webview, String s)
    {
        return false;
    }
}
