/*
 * The activity owns state that its nested views and helper classes read and write directly: the
 * page positions, the visited set, the full-screen video fields, and the title and url used by
 * share and bookmark. onCreate picks one client view by whether the intent carries data, and every
 * toolbar command and key press is forwarded to that view. Static helpers take the activity as an
 * argument, so the chrome client, page listener and message handler can update it without keeping
 * state of their own. On destroy, only the channel view closes the reading record of the news last
 * shown.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.ReaderStatManager;
import com.mx.braretro.MainThreadHandler;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenu;
import com.mx.cyvonor.JsInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The news reader screen. Opened from a channel's news list with the extras "secconId" (the
 * channel) and "position" (the news' index in NewsDbHelper.getNewsList), it shows the channel's
 * news one page each in a ViewPager (ReaderForLocalClientView); swiping past the first or last
 * news, after a toast, closes it. Opened with a URL as its data (a pushed hot news, see
 * PromotionManager.show; extra "title"), it fetches that URL and shows it in one page
 * (ReaderForPushClientView). Every page is file:///android_asset/rss_read.html fed through the
 * script object "rssRead". The bottom toolbar holds back, font size, night colours, WeChat share
 * and bookmark; a web video plays full screen in landscape.
 */
public class RssNewsReaderActivity extends MxActivity {

    /**
     * Command ids of the toolbar buttons. Each button is registered with its id in createToolBar
     * and matched in handleCommand.
     */
    static final int COMMAND_BACK = 32852;
    static final int COMMAND_FONT_SIZE = 32853;
    static final int COMMAND_NIGHT_MODE = 32854;
    static final int COMMAND_SHARE = 32855;
    static final int COMMAND_BOOKMARK = 32856;

    /** Drags started at the first or last news; one that does not turn the page closes the screen. */
    static int edgeDragCount = 0;

    /**
     * One static params object for views laid over the whole window, shared by every instance.
     */
    static final FrameLayout.LayoutParams coverScreenParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /** Address and title of the news shown, for share and bookmark. */
    String url;
    /**
     * For a pushed news the title comes from the "title" extra. For a channel news,
     * refreshNavigation overwrites both title and url with the news now shown.
     */
    String title;
    /** Shares and bookmarks made. */
    int actionCount;
    /** When the last page was made. */
    long trackTime;
    /**
     * Index of the page shown. It picks the item in refreshNavigation and the item that onDestroy
     * deselects.
     */
    int currentPosition;
    /**
     * Starts equal to the opening position.
     */
    int lastPosition;
    /** Pages already shown, whose news were marked read. */
    HashSet<Integer> visitedPositions = new HashSet<Integer>();
    /** Until the first page's web view exists. */
    boolean firstLoad = true;
    /**
     * Set only for a channel news; a pushed news leaves it false.
     */
    boolean edgeFinishEnabled = false;
    /** The news itself is shown, not a page opened from a link in it. */
    boolean readerMode = true;

    /**
     * Made in onCreate, before the client view exists.
     */
    ReaderChromeClient chromeClient;
    /**
     * Either ReaderForLocalClientView or ReaderForPushClientView, fixed in onCreate. Every command
     * and key goes to it.
     */
    BaseReaderClientView clientView;
    private ReaderToolBar toolBar;

    /** The full-screen video and its holder over the window. */
    View customView;
    WebChromeClient.CustomViewCallback customViewCallback;
    FullscreenHolder fullscreenHolder;
    /**
     * The orientation from before the video went full screen, which exitFullscreen restores.
     */
    int originalOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store gets the application context first, before any view can add news to it.
        ReadedNewsStore.getInstance().setContext(getApplicationContext());
        // The counter is static, so a count left by an earlier reader screen must be cleared here.
        edgeDragCount = 0;
        chromeClient = new ReaderChromeClient(this);
        // The toolbar is built before the client view, so updateMenuState can reach it once the
        // first web view is ready.
        setBottomContentView(createToolBar());

        Intent intent = getIntent();
        url = intent.getDataString();
        // The intent data decides the mode: a URL means a pushed news, no URL means a channel's
        // stored list.
        if (url != null) {
            title = intent.getStringExtra("title");
            clientView = new ReaderForPushClientView(this);
        } else {
            currentPosition = intent.getIntExtra("position", 0);
            lastPosition = currentPosition;
            // The opening page counts as visited from the start.
            visitedPositions.add(currentPosition);
            edgeFinishEnabled = true;
            clientView = new ReaderForLocalClientView(this, intent.getStringExtra("secconId"),
                    currentPosition);
        }
        getViewManager().addGroup(clientView);
    }

    /**
     * These MxActivity hooks stay empty, because the toolbar and the client view are set up in
     * onCreate.
     */
    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
    }

    @Override
    protected void setupUI() {
    }

    @Override
    protected void initMainMenu(MxMenu menu) {
    }

    private View createToolBar() {
        // Each button gets this activity as its handler, so a press comes back through
        // handleCommand with that button's id.
        toolBar = new ReaderToolBar(this, this);
        toolBar.addButton(COMMAND_BACK, R.drawable.icon_main_bottombar_back_normal, this,
                getString(R.string.toolbar_back));
        toolBar.addButton(COMMAND_FONT_SIZE, R.drawable.rss_toolbar_font, this,
                getString(R.string.rss_font_size));
        toolBar.addButton(COMMAND_NIGHT_MODE, R.drawable.rss_toolbar_night, this,
                getString(R.string.rss_night_mode));
        toolBar.addButton(COMMAND_SHARE, R.drawable.rss_toolbar_share, this,
                getString(R.string.share_wechat));
        toolBar.addButton(COMMAND_BOOKMARK, R.drawable.rss_toolbar_bookmark, this,
                getString(R.string.side_toolbar_add_bookmark));
        return toolBar;
    }

    /**
     * Back leaves the full-screen video, then a page opened from a link, then the screen.
     */
    @Override
    public boolean handleCommand(int command, View view) {
        switch (command) {
        case COMMAND_BACK:
            // Order matters here: an open video closes first, then a page opened from a link goes
            // back, and only when neither applies does the screen finish.
            if (customView != null) {
                exitFullscreen(this);
            } else if (!clientView.goBackIfPossible()) {
                finish();
            }
            return true;
        case COMMAND_FONT_SIZE:
            clientView.toggleFontSize();
            return true;
        case COMMAND_NIGHT_MODE:
            // Flips the stored night_mode preference, taking the current state from nightMode,
            // then repaints the pages.
            BrowserPreferences prefs = BrowserPreferences.getInstance();
            prefs.putBoolean("night_mode", !prefs.nightMode);
            clientView.refreshColorMode();
            return true;
        case COMMAND_SHARE:
            clientView.saveSnapshot();
            return true;
        case COMMAND_BOOKMARK:
            clientView.addToBookmarks();
            return true;
        default:
            // Unknown commands return false, so the caller can handle them itself.
            return false;
        }
    }

    /**
     * Back and the volume keys go to the client view (BaseReaderClientView.onKeyDown).
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The view sees the key first; only keys it does not take reach the default handling.
        if (clientView != null && clientView.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Only the channel view has a reading record and a read list to close, so a pushed news
        // skips this.
        if (clientView instanceof ReaderForLocalClientView) {
            // The page still shown was never left through the pager, so it is deselected here to
            // join the read list and end its record.
            ReaderForLocalClientView.onItemDeselected(
                    ((ReaderForLocalClientView) clientView).adapter.getItem(currentPosition));
            saveReadState();
            ReaderStatManager.getInstance().flushRecords();
        }
        clientView.destory();
        super.onDestroy();
    }

    /**
     * Saves the news read so far (ReadedNewsStore), so a pushed hot news already read is not
     * shown again.
     */
    final void saveReadState() {
        ReadedNewsStore.getInstance().reset();
    }

    /**
     * False while a page opened from a link in the news is shown.
     */
    final void setReaderMode(boolean readerMode) {
        // The toolbar is refreshed at once, so the font size button follows the kind of page
        // shown.
        this.readerMode = readerMode;
        updateMenuState();
    }

    /**
     * The font size button works on the news only.
     */
    final void updateMenuState() {
        toolBar.setButtonVisibility(1, readerMode ? 3 : 2);
    }

    final void setFullscreen(boolean fullscreen) {
        // Only the window's full-screen flag is changed; placing the video is left to the caller.
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Ends the full-screen video that ReaderChromeClient.onShowCustomView started.
     */
    static void exitFullscreen(RssNewsReaderActivity activity) {
        // Does nothing when no video is shown, so a second call or a stray back press is harmless.
        if (activity.customView == null) {
            return;
        }
        // The steps undo the full-screen state in turn: the flag, the cover, then the fields. The
        // web view is told the video is hidden, and finally the saved orientation returns.
        // customView is cleared before the callback, so a call back into this method from that
        // callback stops at the check above.
        activity.setFullscreen(false);
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.removeView(activity.fullscreenHolder);
        activity.fullscreenHolder = null;
        activity.customView = null;
        activity.customViewCallback.onCustomViewHidden();
        activity.setRequestedOrientation(activity.originalOrientation);
    }

    /**
     * The first page's web view exists: the tools can act on it.
     */
    static void onWebViewReady(RssNewsReaderActivity activity) {
        // Clears firstLoad, then brings the title, url and toolbar in line with the page now
        // shown.
        activity.firstLoad = false;
        refreshNavigation(activity);
        activity.updateMenuState();
    }

    /**
     * Title and address of the news now shown, for share and bookmark.
     */
    static void refreshNavigation(RssNewsReaderActivity activity) {
        // A pushed news keeps the title and url from its intent.
        if (activity.clientView instanceof ReaderForLocalClientView) {
            ReaderItem item = ((ReaderForLocalClientView) activity.clientView).adapter
                    .getItem(activity.currentPosition);
            // Without an item, the previous title and url are kept.
            if (item != null) {
                activity.title = item.title;
                activity.url = item.fromUri;
            }
        }
    }

    /**
     * A page opened from a link in a news gets the browser's night colours.
     */
    static void applyPageTheme(WebView webView) {
        String pageUrl = webView.getUrl();
        // Only http or https pages, i.e. links opened from the news, get the script; the reader's
        // own asset page is skipped.
        if (BrowserPreferences.getInstance().nightMode && pageUrl != null
                && pageUrl.startsWith("http")) {
            JsInterface.getInstance().runJsCodeWithName(webView, "nightmode");
        }
    }

    /**
     * The page turned: the next drag at the first or last news counts again.
     */
    static void resetScrollState() {
        edgeDragCount = 0;
    }

    /**
     * The news of one channel, one page each, starting at the given one.
     */
    static final class ReaderForLocalClientView extends BaseReaderClientView {
        /**
         * Holds the channel's news in list order; pages and position lookups go through it.
         */
        ReaderPagerAdapter adapter;
        ViewPager viewPager;
        /** Runs the body and image results on the UI thread. */
        final ReaderMessageHandler messageHandler;

        ReaderForLocalClientView(RssNewsReaderActivity activity, String sectionId, int position) {
            super(activity, activity);
            messageHandler = new ReaderMessageHandler(this);
            ArrayList<ReaderItem> items = NewsDbHelper.getNewsList(sectionId);
            // count is set to the list index, so an image result (onImageLoaded) can find its page
            // by that number.
            for (int i = 0; i < items.size(); i++) {
                items.get(i).count = i;
            }
            adapter = new ReaderPagerAdapter(this);
            adapter.setItems(items);
            viewPager = new ViewPager(activity);
            viewPager.setAdapter(adapter);
            // The page is set before the listener is attached, so the opening page fires no page
            // change. That is why onItemSelected is called by hand for it below.
            viewPager.setCurrentItem(position);
            viewPager.setOnPageChangeListener(new PageChangeListener(this));
            addView(viewPager);
            onItemSelected(adapter.getItem(position));
        }

        /**
         * The news shown starts its reading record (ReaderStatManager).
         */
        static void onItemSelected(ReaderItem item) {
            // A null item is ignored.
            if (item != null) {
                // obtainRecord gives this news' record, which stores the start time and the news'
                // view type.
                ReaderStatManager.getInstance().obtainRecord(item).setReadTime(System.currentTimeMillis(),
                        item.viewType);
            }
        }

        /**
         * The news left joins the news read this session and ends its reading record.
         */
        static void onItemDeselected(ReaderItem item) {
            if (item != null) {
                ReadedNewsStore.getInstance().addNews(item);
                ReaderStatManager.getInstance().endRecord(item);
            }
        }

        /**
         * A page kept aside while another was shown gets the font size and colours chosen since.
         */
        final void onPageShown(int position) {
            // Only a page with a web view is updated. The font size is read from the same
            // preference as ReaderConfig.getFontSize, 20 when it is unset.
            if (webView != null) {
                setFontSize(BrowserPreferences.getInstance().getInt("rss_readmode_font_size", 20));
                refreshColorMode();
            }
        }

        /**
         * From BodyFetchHandler: 0 the full text came, 1 it did not.
         */
        @Override
        protected void onRssMessage(Message message) {
            // Handed on to the handler, which runs it on the UI thread.
            messageHandler.sendMessage(message);
        }

        /**
         * From RssLoadImageTask: the page of the news numbered count shows the image at
         * imageUrl from localUrl (the default picture when loaded is false).
         */
        final void onImageLoaded(int count, String imageUrl, String localUrl, boolean loaded) {
            // The JSON carries the image's page address (src), its local or default copy (url) and
            // whether the download worked. If a put fails, the trace is printed and whatever was
            // built is still sent.
            JSONObject json = new JSONObject();
            try {
                json.put("src", imageUrl);
                json.put("url", localUrl);
                json.put("loaded", loaded);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The news number travels as arg1 and the JSON as obj.
            messageHandler.obtainMessage(300, count, 0, json).sendToTarget();
        }

        /**
         * The page's "rssRead": the news as JSON for addData(), and its images through
         * RssLoadImageTask.
         */
        static class JsObjRssReader implements JsInterface.JsObject {
            final ReaderForLocalClientView view;
            final ReaderItem item;

            /**
             * One object per page, bound to that page's news.
             */
            JsObjRssReader(ReaderForLocalClientView view, ReaderItem item) {
                this.view = view;
                this.item = item;
            }

            /**
             * The news in the form the server sends it: title, info (summary or full text),
             * creator, updated (seconds), fromuri.
             */
            @JavascriptInterface
            public String getData() {
                JSONObject json = new JSONObject();
                try {
                    json.put("title", item.title);
                    json.put("info", item.info);
                    json.put("creator", item.creator);
                    // updated is kept in milliseconds, but the page gets seconds, e.g. 90000
                    // becomes 90.
                    json.put("updated", item.updated / 1000);
                    json.put("fromuri", item.fromUri);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return json.toString();
            }

            @JavascriptInterface
            public String getFontSize() {
                return ReaderConfig.getFontSize();
            }

            /**
             * Fetches the image (or takes the copy an offline download left) under key, a name
             * made from the url when key is empty; the page then hears changeImageUrl.
             */
            @JavascriptInterface
            public void loadImage(String imageUrl, String key) {
                // The hash of imageUrl serves as the task's number, so the same image always gets
                // the same number.
                RssLoadImageTask task = new RssLoadImageTask(view, imageUrl.hashCode(), item,
                        imageUrl, key);
                task.setView(view);
                MainThreadHandler.getInstance().submit(task);
            }

            /**
             * Opens the downloaded copy of the image in a picture viewer.
             */
            @JavascriptInterface
            public void openImage(String imageUrl) {
                // A null key selects the name made from the url.
                String path = ReaderModeManager.getLocalImagePath(item.sectionId, item.id,
                        imageUrl, null);
                // Nothing happens when no copy has been downloaded yet; otherwise the path goes to
                // the handler as obj.
                if (new File(path).exists()) {
                    view.messageHandler.obtainMessage(400, path).sendToTarget();
                }
            }

            @Override
            public String getObjectName() {
                // The name the page script calls this object by. Both client views use it, so
                // rss_read.html works with either one.
                return "rssRead";
            }
        }
    }

    /**
     * One pushed news: the activity's url is fetched (FetchUrlThread) and handed to the page
     * (ContentJsObject).
     */
    static final class ReaderForPushClientView extends BaseReaderClientView {
        /** What the url answered; null until then or when it failed. */
        String content;

        ReaderForPushClientView(RssNewsReaderActivity activity) {
            super(activity, activity);
            // A pushed news has no stored row, so an item is made here with only the title from
            // the intent and a fixed parentId.
            ReaderItem item = new ReaderItem();
            item.title = activity.title;
            item.parentId = "1";
            ReaderPageView pageView = createWebView(item, new JsObjRssReader(this));
            // webView is kept, so the base view's font size and colour tools act on this page.
            webView = pageView.webView;
            pageView.bindItem(item);
            addView(pageView);
            // The reader page loads first. FetchUrlThread then fetches the activity's url in the
            // background and hands the result to this page.
            webView.loadUrl("file:///android_asset/rss_read.html");
            new FetchUrlThread(this, activity, pageView).start();
        }

        /**
         * The page's "rssRead" before the news came: nothing to show yet.
         */
        static class JsObjRssReader implements JsInterface.JsObject {
            final ReaderForPushClientView view;

            JsObjRssReader(ReaderForPushClientView view) {
                this.view = view;
            }

            @JavascriptInterface
            public String getContent() {
                return null;
            }

            @JavascriptInterface
            public String getFontSize() {
                return ReaderConfig.getFontSize();
            }

            @Override
            public String getObjectName() {
                return "rssRead";
            }
        }
    }

    /**
     * Black cover over the window that holds a full-screen video and keeps touches from the
     * pages under it.
     */
    static final class FullscreenHolder extends FrameLayout {
        FullscreenHolder(Context context) {
            super(context);
            // Black, so the area around a video that does not fill the screen stays dark.
            setBackgroundColor(Color.BLACK);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every touch is consumed, so nothing under the cover reacts while the video plays.
            return true;
        }
    }
}
