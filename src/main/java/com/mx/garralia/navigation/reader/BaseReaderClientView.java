/*
 * Hosts the reader's web views and the actions the reader pages share: volume-key paging, back
 * handling, font-size cycling, bookmarking, sharing and day or night colours. The constructor
 * starts a worker thread, and BodyFetchHandler runs on that thread's looper, so messages posted to
 * handler run off the UI thread. destory removes pending refresh messages and quits that thread.
 * createWebView builds each ReaderPageView and wires its WebView to the activity's chrome client,
 * a ReaderWebViewClient, a DownloadStartListener and the given JavaScript object. Colour and font
 * changes reach the loaded page through javascript: URLs, so the page must define setFontSize and
 * changeColorMode.
 */
package com.mx.garralia.navigation.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mx.garralia.MxWebView;
import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.webutil.WeChatShare;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.cyvonor.JsInterface;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.PrefUtils;

class BaseReaderClientView extends MxClientView {

    /**
     * The page's web view that key, font and colour actions act on; it may be null, which
     * onKeyDown and goBackIfPossible check for.
     */
    protected MxWebView webView;

    final RssNewsReaderActivity activity;
    private HandlerThread workerThread;
    /**
     * Bound to workerThread's looper, so BodyFetchHandler's downloads run off the UI thread;
     * messages with what 3 carry a ReaderItem to fetch.
     */
    protected Handler handler;

    public BaseReaderClientView(RssNewsReaderActivity readerpagerfragmentactivity,
                                MxActivity jiraclientviewactivity) {
        super(jiraclientviewactivity);
        workerThread = new HandlerThread("getbody");
        activity = readerpagerfragmentactivity;
        // start must come before getLooper, because getLooper returns null on a thread that was
        // never started.
        workerThread.start();
        handler = new BodyFetchHandler(this, workerThread.getLooper());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // The volume keys scroll the current page by one screen instead of changing the volume.
        // Returning true consumes the key even when no web view exists yet.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView != null) {
                webView.pageDown(false);
            }
            flag = true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (webView != null) {
                webView.pageUp(false);
            }
            flag = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back is passed to the activity as command 32852, and its result decides whether the
            // key counts as handled.
            flag = activity.handleCommand(32852, null);
        } else {
            flag = false;
        }

        return flag;
    }

    protected void setFontSize(int size) {
        // Calls the page's own setFontSize, so size 28 becomes javascript:setFontSize(28); webView
        // must be non-null here.
        webView.loadUrl((new StringBuilder("javascript:setFontSize(")).append(size)
                .append(")").toString());
    }

    public boolean goBackIfPossible() {
        boolean flag;
        // Returns true only when there was history to go back to, so the caller can tell whether
        // the key was used.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            flag = true;
        } else {
            flag = false;
        }

        return flag;
    }

    /**
     * 创建WebView
     */
    public final ReaderPageView createWebView(ReaderItem readeritem,
                                              JsInterface.JsObject jsinterface$jsobject) {
        activity.trackTime = System.currentTimeMillis();
        String tag = "newView postion = " + readeritem.title + ";trackTime"
                + activity.trackTime;
        DebugLog.info();
        ReaderPageView readerpageview = new ReaderPageView(this, activity);
        MxWebView mxwebview = readerpageview.webView;
        // The item's count is used as both tag and id; PageChangeListener later finds this page
        // with findViewWithTag on that count.
        readerpageview.setTag(Integer.valueOf(readeritem.count));
        readerpageview.setId(readeritem.count);
        applyBackgroundColor(mxwebview);
        BrowserPreferences browserpreferences = BrowserPreferences.getInstance();
        // The browser preferences are applied first, so the explicit settings after them override
        // whatever those preferences chose for JavaScript, image loading and file access.
        browserpreferences
                .bindWebSettings(mxwebview.getSettings())
                .update(browserpreferences, null);
        // JavaScript must be on for the rssRead interface and for every javascript: call the
        // reader makes.
        mxwebview.getSettings().setJavaScriptEnabled(true);
        mxwebview.getSettings().setLoadsImagesAutomatically(true);
        mxwebview.getSettings().setAllowFileAccess(true);
        mxwebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mxwebview.setDownloadListener(new DownloadStartListener(this));
        mxwebview.addJavascriptInterface(jsinterface$jsobject, "rssRead");
        WebViewClient webviewclient = new ReaderWebViewClient(this);
        mxwebview.setWebViewClient(webviewclient);
        // A new web view is resumed at once. resumeTimers acts on all web views in the process,
        // not only this one.
        mxwebview.onResume();
        mxwebview.resumeTimers();
        mxwebview.setWebChromeClient(activity.chromeClient);
        readerpageview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return readerpageview;
    }


    /**
     * 切换字体大小
     */
    public final void toggleFontSize() {
        BrowserPreferences browserpreferences = BrowserPreferences.getInstance();
        // The size cycles 20 → 28 → 16 → 20, with 20 used when nothing is stored. Any stored value
        // other than 20 or 28, including 16, moves to 20.
        int fontSize = browserpreferences.getInt("rss_readmode_font_size", 20);

        switch (fontSize) {
            case 20:
                fontSize = 28;
                break;

            case 28:
                fontSize = 16;
                break;

            default:
                fontSize = 20;
                break;
        }
        // The value is saved asynchronously but applied to the current page immediately, so the
        // page changes before the preference write finishes.
        PrefUtils.putIntAsync(activity.getApplicationContext(), "rss_readmode_font_size", fontSize);
        setFontSize(fontSize);
    }

    public void addToBookmarks() {
        // Does nothing unless the activity has both a title and a URL; each bookmark added
        // increments actionCount.
        if (activity.title != null && activity.url != null) {
            NetworkUtils.addBookmark(getContext(), activity.title, activity.url);
            activity.actionCount++;
        }
    }

    public final void saveSnapshot() {
        // Sharing needs a URL starting with http, which also matches https. Anything else, such as
        // a file: page, shows a tip instead.
        if (activity.title != null && activity.url != null
                && activity.url.startsWith("http")) {
            // The drawing cache gives a bitmap of the visible page. If none could be built, the
            // news icon is shared instead.
            webView.setDrawingCacheEnabled(true);
            webView.buildDrawingCache();
            Bitmap bitmap = webView.getDrawingCache();
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.news_icon);
            }
            WeChatShare.getInstance(activity.getBaseContext());
            WeChatShare.shareWebpage(activity.title, activity.url, bitmap);
            webView.setDrawingCacheEnabled(false);
            activity.actionCount++;
        } else {
            Toast.makeText(activity, activity.getString(R.string.activity_newsreader_tip1),
                    Toast.LENGTH_SHORT).show();
        }
    }

    void applyColorMode() {
        BrowserPreferences browserpreferences = BrowserPreferences.getInstance();
        // The page's changeColorMode takes 0 for night mode and 1 for day mode.
        int mode = browserpreferences.nightMode ? 0 : 1;

        if (webView != null) {
            applyBackgroundColor(webView);
            webView.loadUrl((new StringBuilder("javascript:changeColorMode(")).append(mode).append(")").toString());
        }
    }

    /**
     * updateBackgroundColor requires a non-null webView; applyColorMode then sets the same colour
     * null-safely and tells the page about the mode.
     */
    public final void refreshColorMode() {
        updateBackgroundColor();
        applyColorMode();
    }

    protected void updateBackgroundColor() {
        BrowserPreferences browserpreferences = BrowserPreferences.getInstance();

        // Requires webView to be non-null.
        if (browserpreferences.nightMode) {
            webView.setBackgroundColor(Color.parseColor("#333333"));
        } else {
            webView.setBackgroundColor(Color.parseColor("#efede9"));
        }
    }

    /**
     * Static and null-safe, so createWebView can colour a new view before it becomes the current
     * webView.
     */
    protected static void applyBackgroundColor(WebView webview) {
        if (webview != null) {
            BrowserPreferences browserpreferences = BrowserPreferences.getInstance();

            if (browserpreferences.nightMode) {
                webview.setBackgroundColor(Color.parseColor("#333333"));
            } else {
                webview.setBackgroundColor(Color.parseColor("#efede9"));
            }
        }
    }

    /**
     * BodyFetchHandler calls this on its worker thread, with what 0 when a body was stored and
     * what 1 when the download came back empty. It does nothing here, and subclasses override it.
     */
    protected void onRssMessage(Message message) {

    }

    protected void removeRefreshMessages() {
        // Drops body-fetch requests (what 3, posted by ReaderPagerAdapter.fetchBody) still waiting
        // in the worker queue; a fetch that is already running is not interrupted.
        handler.removeMessages(3);
    }

    /**
     * Drops the body fetches still queued and ends their thread.
     */
    @Override
    public void destory() {
        removeRefreshMessages();
        // After quit the looper stops, and messages sent to handler are no longer delivered.
        workerThread.quit();
        super.destory();
    }
}
