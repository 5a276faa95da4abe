/*
 * Watches a WebView page load and adds a home-screen shortcut for pageUrl once. Title and
 * touch-icon reports are stored as they arrive. The first progress update that finds an icon URL
 * known, or the load complete, decides which icon to use. If an icon URL is known and the WebView
 * is still on pageUrl, an IconFetchTask is posted, which later reads the stored URLs and title.
 * Otherwise the shortcut is added at once with the bundled default icon.
 */
package com.mx.garralia.webutil;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.R;

final class TouchIconChromeClient extends WebChromeClient
{
    /**
     * Set after the first shortcut decision and never reset, so later progress updates never add a
     * second shortcut.
     */
    private boolean iconHandled;
    final String pageUrl;
    final Activity activity;
    final String defaultTitle;
    String touchIconUrl;
    String preferredIconUrl;
    String title;



    TouchIconChromeClient(String s, Activity activity1, String s1) {
        pageUrl = s;
        activity = activity1;
        defaultTitle = s1;
    }

    @Override
    public final void onProgressChanged(WebView webview, int i) {
        super.onProgressChanged(webview, i);
        (new StringBuilder()).append("onProgressChanged:").append(i).toString();
        DebugLog.debug();
        // Example: an icon URL reported at 40% is acted on at the next progress update, while a
        // page that reaches 100 with no icon URL takes the default-icon branch.
        if (!iconHandled && (!TextUtils.isEmpty(touchIconUrl) || i == 100)) {
            String s = webview.getUrl();
            if (s == null ||
                !s.equals(pageUrl) ||
                TextUtils.isEmpty(touchIconUrl))
            {
                DebugLog.debug();
                String s1 = activity.getClass().getName();
                String s2 = pageUrl;
                String s3;
                if (TextUtils.isEmpty(title))
                    s3 = defaultTitle;
                else
                    s3 = title;
                NetworkUtils.addShortcut(activity, s1, s2, s3, BitmapFactory.decodeResource(activity.getResources(), R.drawable.shortcut_default_icon));
            } else {
                MainThreadHandler.getInstance().post(new IconFetchTask(this));
            }
            iconHandled = true;
        }
    }


    @Override
    public final void onReceivedTitle(WebView webview, String s) {
        (new StringBuilder()).append("onReceivedTitle：testTouchIcon receive title = ").append(s).append(";").append(System.currentTimeMillis()).toString();
        DebugLog.debug();
        title = s;
        super.onReceivedTitle(webview, s);
    }

    @Override
    public final void onReceivedTouchIconUrl(WebView webview, String s, boolean flag) {
        super.onReceivedTouchIconUrl(webview, s, flag);
        // Each report overwrites the previous URL, but a preferred URL, once set, stays even if
        // later reports lack "114".
        touchIconUrl = s;
        // An icon URL containing "114" is preferred over other touch icons
        if (s.contains("114"))
            preferredIconUrl = s;
        (new StringBuilder()).append("onReceivedTouchIconUrl：testTouchIcon url =").append(s).append("; ").append(System.currentTimeMillis()).append("_").append(flag).toString();
        DebugLog.debug();
    }
}
