/*
 * Turns every input on the screen into a command id for handleCommand: toolbar buttons, the main
 * menu, the menu key, the address bar and the tab strip all end up there. The TabPanel strip
 * mirrors the GroupManager's groups index for index, so each method that adds, inserts or removes
 * a group also changes the strip at the same index. Pages report back through the TabListener
 * methods, which refresh the address bar, the toolbar icon and the float button and feed history
 * and tab sync. Startup is deferred: a splash view stays until the first page becomes active, and
 * handleLaunchIntent sets started so that later intents open at once.
 */
package com.mx.garralia;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mx.account.AccountListener;
import com.mx.account.AccountManager;
import com.mx.garralia.account.AccountActivity;
import com.mx.cyvonor.JsInterface;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.AsyncQueue;
import com.mx.braretro.ClientPage;
import com.mx.braretro.CommandItem;
import com.mx.braretro.GroupManager;
import com.mx.braretro.MainThreadHandler;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.MxGestureHandler;
import com.mx.braretro.MxMenu;
import com.mx.braretro.MxMenuItemClickListener;
import com.mx.braretro.MxNormalPanel;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.PageGroup;
import com.mx.braretro.SkinResourceManager;
import com.mx.braretro.TouchInterceptor;
import com.mx.garralia.baseui.AddressPanel;
import com.mx.garralia.baseui.AddressPanelCallback;
import com.mx.garralia.baseui.BookmarkPanel;
import com.mx.garralia.addons.AddonUtils;
import com.mx.garralia.bookmark.BookmarkDb;
import com.mx.garralia.cloud.CloudTask;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.cloud.MxCloudSendActivity;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.tabsync.TabSyncer;
import com.mx.garralia.baseui.BottomBarPanel;
import com.mx.garralia.baseui.MenuItemListener;
import com.mx.garralia.baseui.MenuPanel;
import com.mx.garralia.baseui.TabPanel;
import com.mx.garralia.baseui.TabPanelCallback;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.history.HistoryDatabase;
import com.mx.garralia.multiplesdk.MxWebClientView;
import com.mx.garralia.navigation.NavigationUpdater;
import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.BrowserPreferencesActivity;
import com.mx.garralia.readmode.ReadModeActivity;
import com.mx.garralia.statistics.ReaderStatManager;
import com.mx.garralia.statistics2.FeedbackCheckTask;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.webutil.WeChatShare;
import com.mx.garralia.widget.FloatButton;
import com.mx.garralia.widget.MxAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The main browser screen: pages in tabs (groups of pages with their own history), the address
 * bar on top (baseui.AddressPanel: the page title, typing an address or a search, suggestions,
 * share, QR scan) and a bottom toolbar. Startup work runs once the UI thread is idle
 * (StartupIdleHandler); intents that arrive before it has run wait in pendingIntents.
 */
public class MxBrowserActivity extends MxActivity<WebTab> implements TabListener, ActionReceiver,
        AccountListener, AddressPanelCallback, TabPanelCallback, MenuItemListener,
        MxMenuItemClickListener {

    /**
     * These are toolbar and internal command ids. handleCommand switches on them together with
     * R.id menu ids, so each value must differ from every R.id used as a case there, or the switch
     * will not compile.
     */
    static final int COMMAND_BACK = 32784;
    static final int COMMAND_FORWARD = 32785;
    static final int COMMAND_CLOSE_WINDOW = 32797;
    static final int COMMAND_SHARE = 32925;
    /** The footer's downloads button (DownloadMenu). */
    static final int COMMAND_DOWNLOADS = 32772;
    /** The footer's settings button (DownloadMenu): the settings of transfers. */
    static final int COMMAND_DOWNLOAD_SETTINGS = 32810;
    /** The menu's account header (DownloadMenu): the account screen. */
    static final int COMMAND_ACCOUNT = 32812;
    /** Back from a reader page (BaseReaderClientView on the back key). */
    static final int COMMAND_READER_BACK = 32852;
    /** A page has started to load: the float button stops it (FloatButton). */
    static final int FLOAT_STATE_LOADING = 100;
    /** The rows of the screen mode dialog (ModeChoiceDialogListener). */
    static final int COMMAND_SCREEN_AUTO = 32968;
    static final int COMMAND_SCREEN_PORTRAIT = 32969;
    static final int COMMAND_SCREEN_LANDSCAPE = 32970;

    /**
     * Set to a GestureTouchInterceptor in setupUI and null before that; touchInterceptEnabled is
     * read from BrowserPreferences at the same point.
     */
    public TouchInterceptor touchInterceptor;

    public boolean touchInterceptEnabled = false;

    /**
     * True while a saved state with tabs is being brought back; onClientViewActivised clears it
     * when the first page becomes active.
     */
    boolean restoring = false;

    List<Intent> pendingIntents = new ArrayList<Intent>();

    /**
     * Becomes true in handleLaunchIntent; until then onNewIntent queues intents instead of opening
     * them.
     */
    private boolean started = false;

    private boolean uiReady = false;

    private AddressPanel addressPanel;

    private ServerConfigListener serverConfigListener;

    private TabPanel tabPanel;

    /** The addresses of the last closed tabs, for menu_reopen_tab. */
    final BoundedHistoryStack closedTabs = new BoundedHistoryStack(this);

    private FloatButton floatButton;

    private FullscreenTouchHandler fullscreenTouchHandler;

    /** The fullscreen setting as applySettings last applied it. */
    private boolean fullscreenApplied = false;

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
        // Example: a saved state whose groups entry is 3 sets restoring; a fresh launch, with a
        // null bundle or groups 0, leaves it false.
        restoring = savedInstanceState != null && savedInstanceState.getInt("groups", 0) > 0;

        // The splash covers the whole frame in the restore colour until onClientViewActivised
        // removes it by its id, so the empty frame stays hidden while startup is deferred.
        View splash = new View(this);
        splash.setId(R.id.restore_home);
        splash.setBackgroundColor(getResources().getColor(R.color.restore_home_bg));
        getMainFrame().addView(splash, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        AsyncQueue.getInstance();
        serverConfigListener = new ServerConfigListener(this);
        // The listener sees changes to the default SharedPreferences, which is the same store
        // getMxSharedPreferences returns.
        getMxSharedPreferences().registerOnSharedPreferenceChangeListener(serverConfigListener);
        // The idle handler runs only once the main thread's message queue has drained, so the
        // startup steps and the launch intent wait until then; it keeps savedInstanceState for
        // that later run.
        Looper.myQueue().addIdleHandler(new StartupIdleHandler(this, savedInstanceState));
        // StatOpenRunnable runs on mNotifyHandler five seconds after creation.
        mNotifyHandler.postDelayed(new StatOpenRunnable(this), 5000L);
        applySkin();
    }

    /**
     * The DIY skin in use shows its picture as the window's background, behind the home page;
     * any other skin has the theme's white.
     */
    void applySkin() {
        SkinResourceManager skins = SkinResourceManager.getInstance();
        if (skins.isDiySkin()) {
            getWindow().setBackgroundDrawable(skins.getDiySkinDrawable());
        } else {
            getWindow().setBackgroundDrawableResource(android.R.color.white);
        }
    }

    @Override
    protected GroupManager<WebTab> createViewManager() {
        return new MxViewFactory(this, this, this, this);
    }

    public SharedPreferences getMxSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Builds the address bar and the bottom toolbar; runs from onCreate and again from the startup
     * handler, and builds them only once.
     */
    @Override
    protected void setupUI() {
        // The flag makes the second call, from the startup handler, return at once, so no bar,
        // button or listener is added twice.
        if (uiReady) {
            return;
        }
        uiReady = true;
        addressPanel = new AddressPanel(this, this, this);
        ((ViewGroup) getMainFrame().topPanel).addView(addressPanel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        MxToolBar toolbar = new MxToolBar(this);
        toolbar.setId(R.id.bottom_toolbar);
        // Back and forward are added first, so they take the first two toolbar positions and the
        // later buttons follow in call order.
        toolbar.addButton(COMMAND_BACK, R.drawable.icon_main_bottombar_back_normal, this,
                getString(R.string.toolbar_back));
        toolbar.addButton(COMMAND_FORWARD, R.drawable.icon_main_bottombar_forward_normal, this,
                getString(R.string.toolbar_forward));
        setBottomContentView(toolbar);

        // issue 5: the other toolbar buttons (index 3, reload/stop, changes its icon through
        // MxToolBar.setButtonIcon), the tab strip above the toolbar, the float button, gestures
        toolbar.addButton(R.id.menu_main, R.drawable.toolbar_menu, this, getString(R.string.toolbar_menu));
        toolbar.addButton(R.id.menu_refresh, R.drawable.toolbar_reload, this, getString(R.string.toolbar_reload));
        toolbar.addButton(R.id.menu_new_page, R.drawable.toolbar_new_tab, this, getString(R.string.new_tab));
        toolbar.addButton(R.id.toolbar_favorites, R.drawable.toolbar_favorites, this, getString(R.string.toolbar_favorites));
        tabPanel = new TabPanel(this, this);
        tabPanel.setTabListener(this);
        // bottomBar stacks the tab strip above the toolbar. handleCommand looks it up by id and
        // uses its height as the offset of its popups from the bottom edge.
        LinearLayout bottomBar = new LinearLayout(this);
        bottomBar.setId(R.id.browser_bottom_state_bar);
        bottomBar.setOrientation(LinearLayout.VERTICAL);
        setBottomContentView(bottomBar);
        bottomBar.addView(tabPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.new_tab_height)));
        bottomBar.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The float button starts hidden and is also registered as the main frame's floatView; its
        // state follows page loads through onFavIcon and onTabUrlLoaded.
        floatButton = new FloatButton(this, new FullscreenToggleListener(this));
        floatButton.setVisibility(View.GONE);
        FrameLayout.LayoutParams floatParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        getMainFrame().addView(floatButton, floatParams);
        getMainFrame().floatView = floatButton;

        // Tablets: back and forward also in the top bar (MxBrowserClientView.updateTopPanelToolbarStatus
        // finds the buttons by their drawable ids). Needs the top bar (getTopContentView) in place.
        if (AppConfig.getInstance().isTablet()) {
            LinearLayout operateLayout = new LinearLayout(this);
            operateLayout.setId(R.id.top_operate_layout);
            MxNormalPanel normalPanel = new MxNormalPanel(this, this);
            normalPanel.setId(R.id.top_normal_panel);
            normalPanel.addToSection(normalPanel.createButton(R.drawable.icon_main_bottombar_back_normal),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), 1, COMMAND_BACK);
            normalPanel.addToSection(normalPanel.createButton(R.drawable.icon_main_bottombar_forward_normal),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), 1, COMMAND_FORWARD);
            operateLayout.addView(normalPanel);
            ((ViewGroup) getTopContentView()).addView(operateLayout, 0);
        }

        // The interceptor is created even when the preference is off; touchInterceptEnabled
        // carries that setting separately.
        touchInterceptEnabled = BrowserPreferences.getInstance().isTouchInterceptEnabled();
        touchInterceptor = new GestureTouchInterceptor(this, new MxGestureHandler(this, new BrowserGestureListener(this)));
        // dispatchTouchEvent uses this handler only once mMenu exists.
        fullscreenTouchHandler = new FullscreenTouchHandler(this);
        TipToastManager.getInstance().init(this);
    }

    /**
     * Message 1004: the main menu is built, sliding up from the bottom on phones and dropping
     * from the top right on tablets.
     */
    @Override
    protected void initMenu() {
        if (AppConfig.getInstance().isTablet()) {
            mMenu = new MenuPanel(getMainFrame(), this, getResources().getDimensionPixelSize(R.dimen.new_menu_width));
        } else {
            mMenu = new BottomBarPanel(getMainFrame(), this);
        }
        super.initMenu();
    }

    /**
     * Message 1005: the first-run tip about gestures.
     */
    @Override
    protected void initBrowserActivity() {
        TipToastManager.getInstance().showTip(1);
    }

    /**
     * The grid of the main menu.
     */
    @Override
    protected void initMainMenu(MxMenu menu) {
        // Each item's id comes back through onMenuItemSelected into handleCommand, so every id
        // listed here needs a case there; all of these ids have one.
        menu.createItem(getString(R.string.new_tab), getResources().getDrawable(R.drawable.menu_icon_new_tab), R.id.menu_new_page);
        menu.createItem(getString(R.string.menu_close_tab), getResources().getDrawable(R.drawable.menu_icon_close_tab), R.id.menu_close_tab);
        menu.createItem(getString(R.string.menu_reopen_tab), getResources().getDrawable(R.drawable.menu_icon_reopen_tab), R.id.menu_reopen_tab);
        menu.createItem(getString(R.string.menu_home), getResources().getDrawable(R.drawable.menu_icon_home), R.id.menu_home);
        menu.createItem(getString(R.string.menu_add_quickdial), getResources().getDrawable(R.drawable.menu_icon_add_quickdial), R.id.menu_add_quickdial);
        menu.createItem(getString(R.string.menu_bookmarks), getResources().getDrawable(R.drawable.menu_icon_bookmarks), R.id.menu_favorites);
        menu.createItem(getString(R.string.menu_history), getResources().getDrawable(R.drawable.menu_icon_history), R.id.menu_history);
        menu.createItem(getString(R.string.addon_market_title), getResources().getDrawable(R.drawable.menu_icon_addons), R.id.menu_addons);
        menu.createItem(getString(R.string.skin_center_title), getResources().getDrawable(R.drawable.menu_icon_skin), R.id.menu_skin);
        menu.createItem(getString(R.string.menu_cloud_send), getResources().getDrawable(R.drawable.menu_icon_cloud_send), R.id.menu_cloud_send);
        menu.createItem(getString(R.string.menu_fullscreen), getResources().getDrawable(R.drawable.menu_icon_fullscreen), R.id.menu_fullscreen);
        menu.createItem(getString(R.string.menu_settings), getResources().getDrawable(R.drawable.menu_icon_settings), R.id.menu_settings);
        menu.createItem(getString(R.string.menu_quit), getResources().getDrawable(R.drawable.menu_icon_quit), R.id.menu_quit);
    }

    /**
     * The page shown in the active tab, or null before a tab exists.
     */
    final WebTab getActiveTab() {
        GroupManager<WebTab> manager = getViewManager();
        // The group is checked first so that getActiveClient is only called while a group is
        // active; before the first tab exists, this returns null.
        return manager.getActiveGroup() == null ? null : manager.getActiveClient();
    }

    /**
     * Opens the URL in a new tab, or in the current one: a page that handles the URL loads it
     * itself, otherwise the view that the URL's rule names joins the tab's history.
     */
    public void openUrl(String url, boolean newTab) {
        WebTab current = getActiveTab();
        // Example: with newTab false, a link in the current tab is loaded by that tab when it
        // accepts the URL; with newTab true the check is skipped and a fresh view is always made.
        if (!newTab && current != null && current.shouldHandleUrl(url)) {
            ((MxBrowserClientView) current).loadUrl(url);
            return;
        }
        MxBrowserClientView view = ClientViewManager.getInstance().getClientView(url);
        // When ClientViewManager returns no view, nothing opens and the strip is left unchanged.
        if (view == null) {
            return;
        }
        // With no active tab, a new tab is made even when newTab is false. The group and the strip
        // tab are added together so that their indices stay equal.
        if (newTab || current == null) {
            getViewManager().addGroup(view);
            tabPanel.addTab(view.getTitle(), true);
        } else {
            getViewManager().showClient(view);
        }
        view.loadUrl(url);
    }

    /**
     * Opens the URL in a new tab behind the current one.
     */
    final void openUrlInBackground(String url) {
        MxBrowserClientView view = ClientViewManager.getInstance().getClientView(url);
        if (view == null) {
            return;
        }
        GroupManager<WebTab> manager = getViewManager();
        // Example: with the third tab active (index 2), the view goes in at index 3, right of it.
        // false keeps the current tab active, and the strip adds the tab unselected at the same
        // index.
        int index = manager.getActiveGroupIndex() + 1;
        manager.insertGroup(view, false, index);
        tabPanel.addTab(view.getTitle(), false, index);
        view.loadUrl(url);
    }

    @Override
    public boolean handleCommand(int command, View view) {
        WebTab tab = getActiveTab();
        switch (command) {
        case COMMAND_BACK:
        case COMMAND_READER_BACK:
        case R.id.menu_back:
            if (tab == null) {
                return false;
            }
            // The page's own history is tried first; only when the page is at its start does the
            // group step back to the previous view in the tab.
            if (tab.canGoBack()) {
                tab.goBack();
            } else {
                getViewManager().getActiveGroup().goBack();
            }
            return true;
        case COMMAND_FORWARD:
        case R.id.menu_forward:
            if (tab == null) {
                return false;
            }
            // Forward follows the same order as back: the page first, then the tab's group.
            if (tab.canForward()) {
                tab.goForward();
            } else {
                getViewManager().getActiveGroup().goForward();
            }
            return true;
        case COMMAND_CLOSE_WINDOW:
        case R.id.menu_close_tab:
            // closeTab keeps the last tab open, so this command does nothing when only one tab is
            // open.
            closeTab(getViewManager().getActiveGroupIndex());
            return true;
        case R.id.menu_close_other_tabs:
            closeOtherTabs();
            return true;
        // New tab and home both open the home URL from BrowserPreferences, the first in a new tab
        // and the second in the current tab.
        case R.id.menu_new_page:
            openUrl(BrowserPreferences.getInstance().getBrowserHomeUrl(), true);
            return true;
        case R.id.menu_reopen_tab:
            // pop yields null when no closed tab is left, and then nothing opens.
            String closedUrl = closedTabs.pop();
            if (closedUrl != null) {
                openUrl(closedUrl, true);
            }
            return true;
        case R.id.menu_home:
            openUrl(BrowserPreferences.getInstance().getBrowserHomeUrl(), false);
            return true;
        // Adding a quick dial or a bookmark uses the active page's title and URL, so these
        // commands need a tab and report false without one.
        case R.id.menu_add_quickdial:
            if (tab == null) {
                return false;
            }
            QuickDialDao.addQuickDialInBackground(this, tab.getTitle(), tab.getUrl());
            return true;
        case R.id.menu_add_bookmark:
            if (tab == null) {
                return false;
            }
            // Into the default favorites folder (BookmarkPanel shows which one).
            NetworkUtils.addBookmark(this, tab.getTitle(), tab.getUrl());
            return true;
        case R.id.menu_favorites:
            // The favorites panel above the bottom bar; its buttons come back as commands.
            new BookmarkPanel(getMainFrame(), this).showWithGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, getMainFrame().findViewById(R.id.browser_bottom_state_bar).getHeight());
            return true;
        case R.id.toolbar_favorites:
            // The toolbar's favorites menu (R.xml.toolbar_fav_menu); its items come back as commands.
            MxListPopup favorites = getMainFrame().newContextMenu(getMainFrame(), this, null);
            // The popup is filled from toolbar_fav_menu, and populate builds its rows before it is
            // shown at the bottom right, raised by the bottom bar's height.
            new MxMenuInflater(this).inflate(R.xml.toolbar_fav_menu, favorites);
            favorites.populate();
            favorites.showAtLocation(Gravity.BOTTOM | Gravity.RIGHT, 0,
                    getMainFrame().findViewById(R.id.browser_bottom_state_bar).getHeight());
            return true;
        case R.id.menu_bookmarks:
            Intent bookmarks = new Intent();
            bookmarks.setClassName(this, "com.mx.garralia.bookmark.BookmarkActivity");
            startActivity(bookmarks);
            return true;
        case R.id.menu_history:
            // The history screen (mx://his, MxHistoryClientView) in the current tab.
            openUrl("mx://his", false);
            return true;
        case R.id.menu_addons:
            // The installed add-ons (MxExistsAddonsClientView); its footer opens the catalogue.
            openUrl("mx://addons/installed", false);
            return true;
        case R.id.menu_cloud_send:
            // The page of the current tab to one of my devices or to friends.
            if (tab == null) {
                return false;
            }
            // The page's URL is passed twice, as data and as url, together with its title.
            Intent cloudSend = new Intent(this, MxCloudSendActivity.class);
            cloudSend.putExtra("type", "url");
            cloudSend.putExtra("data", tab.getUrl());
            cloudSend.putExtra("url", tab.getUrl());
            cloudSend.putExtra("title", tab.getTitle());
            startActivity(cloudSend);
            return true;
        case R.id.menu_skin:
            // The skin center (mx://skin, MxSkinCenterClientView) in the current tab.
            openUrl("mx://skin", false);
            return true;
        // Example: a tab at progress 45 is stopped; a tab at 100 reloads.
        case R.id.menu_refresh:
            if (tab == null) {
                return false;
            }
            // The same button stops a page that is loading.
            if (tab.getLoadingProgress() < 100) {
                tab.stopLoading();
            } else {
                tab.reload();
            }
            return true;
        case R.id.menu_main:
            // mMenu is null until initMenu has run, so this command reports false before then.
            if (mMenu == null) {
                return false;
            }
            // The menu key, the toolbar button and the address bar all send this command, so each
            // of them both opens and closes the menu.
            if (mMenu.isShowing()) {
                mMenu.dismiss();
            } else {
                // In fullscreen the bars come back with the menu, which sits on them.
                getMainFrame().setBarsVisible(true);
                mMenu.prepare();
            }
            return true;
        case R.id.menu_overview:
            showTabMenu();
            return true;
        case R.id.menu_fullscreen:
            // Only the stored preference flips here; applyFullscreen compares it with
            // fullscreenApplied and enters or leaves fullscreen the next time applySettings runs.
            BrowserPreferences.getInstance().putBoolean("fullscreen_mode", !BrowserPreferences.getInstance().fullscreenMode);
            return true;
        case R.id.menu_quit:
            finish();
            return true;
        case COMMAND_DOWNLOADS:
            startActivity(new Intent(this, DownloadActivity.class));
            return true;
        case COMMAND_ACCOUNT:
            startActivity(new Intent(this, AccountActivity.class));
            return true;
        case R.id.menu_settings:
            startActivity(new Intent(this, BrowserPreferencesActivity.class));
            return true;
        case COMMAND_DOWNLOAD_SETTINGS:
            // The download settings open the preferences screen directly on preference_others
            // through EXTRA_SCREEN.
            Intent settings = new Intent(this, BrowserPreferencesActivity.class);
            settings.putExtra(BrowserPreferencesActivity.EXTRA_SCREEN, R.xml.preference_others);
            startActivity(settings);
            return true;
        case R.id.menu_brightness:
            BrowserDialogs.getInstance().createBrightnessDialog(this).show();
            return true;
        case R.id.menu_night_mode:
            toggleNightMode();
            return true;
        case R.id.menu_user_agent:
            showUserAgentDialog();
            return true;
        case R.id.menu_screen_mode:
            showScreenModeDialog();
            return true;
        case R.id.menu_preread:
            togglePreread(tab);
            return true;
        case COMMAND_SCREEN_AUTO:
            // The three screen commands only store the setting; setScreenOrientation applies it
            // when applySettings runs.
            BrowserPreferences.getInstance().putString("screen_orientation", "auto");
            return true;
        case COMMAND_SCREEN_PORTRAIT:
            BrowserPreferences.getInstance().putString("screen_orientation", "portrait");
            return true;
        case COMMAND_SCREEN_LANDSCAPE:
            BrowserPreferences.getInstance().putString("screen_orientation", "landscape");
            return true;
        // Sharing goes through the system chooser, with the title as subject and the URL as text.
        case COMMAND_SHARE:
            if (tab == null) {
                return false;
            }
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, tab.getTitle());
            send.putExtra(Intent.EXTRA_TEXT, tab.getUrl());
            startActivity(Intent.createChooser(send, getString(R.string.share_page)));
            return true;
        case R.id.menu_share_wechat:
            if (tab == null) {
                return false;
            }
            WeChatShare.getInstance(this);
            WeChatShare.shareWebpage(tab.getTitle(), tab.getUrl(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon));
            return true;
        default:
            // Add-on items (tab menu "c_menu_tab") carry the add-on's hash code as command.
            HashMap<String, String> parameter = new HashMap<String, String>();
            if (tab != null) {
                parameter.put("url", tab.getUrl());
                parameter.put("title", tab.getTitle());
            }
            AddonUtils.launchAddon(this, command, parameter);
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the menu first, then walks the page history and the tab history, and falls
        // to the default behaviour only when neither can go back.
        if (mMenu != null && mMenu.isShowing()) {
            mMenu.dismiss();
            return;
        }
        WebTab tab = getActiveTab();
        // These are the same two checks as in handleCommand's back case, so that command is sent
        // only when it can move somewhere.
        if (tab != null && (tab.canGoBack() || getViewManager().getActiveGroup().canGoBack())) {
            handleCommand(COMMAND_BACK, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!started) {
            pendingIntents.add(intent);
        } else {
            handleIntent(intent);
        }
    }

    /**
     * The intent that started the screen; with no URL in it and no restored tab, the home page
     * opens.
     */
    final void handleLaunchIntent(Intent intent) {
        // started is set first so that intents arriving from now on are handled directly. The
        // strip is rebuilt from the restored groups before the intent can add a tab, which keeps
        // strip and group indices aligned.
        started = true;
        restoreTabStrip();
        // Example: a plain launcher start with nothing restored opens the home page in a new tab;
        // a restored session without a URL opens nothing new.
        if (!handleIntent(intent) && getActiveTab() == null) {
            openUrl(BrowserPreferences.getInstance().getBrowserHomeUrl(), true);
        }
    }

    /**
     * True when the intent named a page to open.
     */
    private boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        // The source extra and the usnd action are acted on before the URL check, so they take
        // effect even for an intent without data.
        if (intent.getStringExtra("source") != null) {
            new NotifyIntentThread(this, intent).start();
        }
        if ("com.mx.garralia.cloud.usnd".equals(intent.getAction())) {
            // "Sign in now" of the login-or-guest prompt: the account screen, for that user.
            Intent login = new Intent(this, AccountActivity.class);
            login.putExtra("usnd", intent.getStringExtra("usnd"));
            startActivity(login);
        }
        String url = intent.getDataString();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String action = intent.getAction();
        // Example: OPEN_BG_IN_NEW opens the page behind the current tab, OPEN_CURRENT replaces the
        // page in the current tab, and every other action, ACTION_VIEW included, opens a new
        // foreground tab.
        if ("com.mx.garralia.OPEN_BG_IN_NEW".equals(action)) {
            openUrlInBackground(url);
        } else {
            openUrl(url, !"com.mx.garralia.OPEN_CURRENT".equals(action));
        }
        return true;
    }

    @Override
    public void onReceiveAction(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that open pages reuse handleIntent. Its result is ignored here, so a
        // broadcast without a URL does nothing beyond the source extra.
        if ("com.mx.garralia.OPEN_IN_NEW".equals(action) || "com.mx.garralia.OPEN_BG_IN_NEW".equals(action)) {
            handleIntent(intent);
        } else if ("com.mx.garralia.MX_MESSAGE_BAR".equals(action)
                && "com.mx.garralia.DOWNLOAD".equals(intent.getStringExtra("pending_action"))) {
            // The message asks whether to download; Yes downloads the intent's url.
            BrowserDialogs.getInstance().showMessageDialog(this, intent.getStringExtra("message"), intent.getStringExtra("url"));
        } else if ("com.mx.garralia.FEEDBACK_NEW_REPLY".equals(action)) {
            // Replies to the user's feedback wait (FeedbackCheckTask); the button opens the page.
            new MxAlertDialog.Builder(this).setTitle(R.string.reminder).setMessage(intent.getStringExtra("message"))
                    .setPositiveButton(intent.getStringExtra("cmdtext"), new PendingActionListener(intent)).create().show();
        } else if ("com.mx.garralia.SHOW_NOTIFYCATION".equals(action)) {
            BrowserDialogs.getInstance().showAlertWindow(this, intent.getStringExtra("message"));
        } else if ("com.mx.action.VERSION_UPDATE".equals(action)) {
            BrowserDialogs.getInstance().showTextDialog(this, intent.getStringExtra("message"));
        } else if ("com.mx.action.skin.changed".equals(action)) {
            applySkin();
        } else if ("com.mx.garralia.cloudmanager.inited".equals(action)) {
            // File sync is signed in: the tabs go to the server again and transfers resume (TabSyncObserver).
            mNotifyHandler.post(new NotifyRunnable(this));
        } else if ("com.mx.garralia.tabsync.remove.finish".equals(action) && intent.getBooleanExtra("sync_current", false)) {
            TabSyncer.syncTabs(getViewManager(), this);
        } else if (("com.mx.action.wifi.enabled".equals(action) || "com.mx.action.mobile.enabled".equals(action))
                && CloudDiskTransfer.getInstance().isReady()) {
            // Cloud transfers go on over Wi-Fi and pause on a mobile network.
            CloudTransferHelper.postCloudTask(CloudTask.AUTO_RESUME);
        } else if ("com.mx.garralia.cloud.usnd".equals(action) && AccountManager.isGuest()) {
            // Files were sent to a user name: a guest signs in as that user or goes on as a guest.
            String userName = intent.getStringExtra("username");
            BrowserDialogs.getInstance().createTwoLineDialog(this, userName,
                    getString(R.string.usnd_received, userName), getString(R.string.usnd_login_tip)).show();
        }
    }

    @Override
    public void onClientViewChange(WebTab client) {
        updateTitle(client);
    }

    @Override
    protected void onClientViewActivised(ClientPage page) {
        View splash = getMainFrame().findViewById(R.id.restore_home);
        // After the first removal the view is gone, so later activations find null and only clear
        // restoring.
        if (splash != null) {
            getMainFrame().removeView(splash);
        }
        restoring = false;
    }

    private void updateTitle(WebTab tab) {
        // addressPanel is null until setupUI runs; page events before that are dropped, and the
        // title appears on the next update.
        if (addressPanel != null && tab != null) {
            addressPanel.setTitle(tab.getTitle(), tab.getUrl());
            addressPanel.setIcon(tab.getFavicon());
            addressPanel.setReadModeEnabled(tab.isInReadMode());
        }
    }

    /**
     * Posts the tab's title and icon as message 1006 for the tab strip.
     */
    private void notifyTabState(WebTab tab) {
        // findGroupIndex gives a negative index for a tab that is in no group, and then nothing is
        // posted.
        int position = getViewManager().findGroupIndex(tab);
        if (position >= 0) {
            mNotifyHandler.post(new TabStateNotifier(this, tab, position));
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        // Message 1006 carries an Object[] with the title at index 1 and the tab position at index
        // 2; index 0 is not read here.
        if (msg.what == 1006) {
            Object[] args = (Object[]) msg.obj;
            int position = ((Integer) args[2]).intValue();
            // The position was taken when the message was posted. If tabs were closed since then,
            // for example position 3 with only 3 tabs left, the strip update is skipped.
            if (position < tabPanel.getTabCount()) {
                tabPanel.setTabTitle((String) args[1], position);
            }
            if (position == getViewManager().getActiveGroupIndex()) {
                updateTitle(getActiveTab());
            }
        }
    }

    public final void updateActiveState(boolean active) {
        if (active) {
            updateTitle(getActiveTab());
        }
    }

    // TabListener: what the pages report

    @Override
    public void onNewClientView(WebTab tab) {
    }

    @Override
    public void onHistoryUpdated(WebTab tab) {
        updateTitle(getActiveTab());
    }

    @Override
    public void onReceivedTitle(WebTab tab, String title) {
        // The address bar follows only the active tab, while the strip's title is updated for any
        // tab.
        if (tab == getActiveTab() && addressPanel != null) {
            addressPanel.setTitle(title, tab.getUrl());
        }
        notifyTabState(tab);
    }

    @Override
    public void onReceivedTouchIconUrl(WebTab tab, String url) {
        AsyncQueue.post(new OpenUrlRunnable(this, tab, url));
    }

    @Override
    public void onTabUrlLoaded(WebTab tab, String url, boolean inBackground) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            AsyncQueue.post(new HistoryAddRunnable(this, url, tab.getTitle()));
            // The list of open addresses is rebuilt on every load, because the loaded page may
            // have changed one of them.
            AsyncQueue.post(new HistoryListRunnable(this, openTabUrls()));
            // Tab sync is given the tab's group, not the page.
            TabSyncer.syncTab(getViewManager().getGroupOf(tab), this);
        }
        if (tab == getActiveTab()) {
            updateTitle(tab);
            // Finished (100) or stopped before the end.
            ((MxToolBar) getMainFrame().findViewById(R.id.bottom_toolbar)).setButtonIcon(R.drawable.toolbar_reload);
            // Example: a load stopped at 60 percent sets STATE_RETRY, and a load that reached 100
            // sets STATE_STOP; onFavIcon sets the loading state when a load starts.
            floatButton.setState(tab.getLoadingProgress() < 100 ? FloatButton.STATE_RETRY : FloatButton.STATE_STOP);
        }
    }

    @Override
    public void onProgress(int progress, boolean inBackground) {
    }

    @Override
    public void onReceivedIcon(WebTab tab, Bitmap icon, boolean inBackground) {
        notifyTabState(tab);
        // Bookmarks of this site keep the icon.
        BookmarkDb.updateFavicon(tab.getUrl(), icon);
        // The icon is also saved for history, under the tab's current URL.
        HistoryDatabase.saveFavicon(tab.getUrl(), icon);
    }

    @Override
    public boolean shouldOverrideUrl(WebTab tab, String url) {
        return isUrlHandled(url);
    }

    /**
     * A page's sms: link opens the messaging app with the link's body (SmsIntentFactory); the page
     * keeps every other address.
     */
    @Override
    public boolean isUrlHandled(String url) {
        // Only addresses starting with sms: are taken. Returning true keeps the page from loading
        // the address even when no messaging app could be started.
        if (!url.startsWith("sms:")) {
            return false;
        }
        try {
            startActivity(SmsIntentFactory.createSmsIntent(url));
        } catch (ActivityNotFoundException e) {
            DebugLog.error();
        }
        return true;
    }

    @Override
    public void onStatusChanged(String message, int mediaType) {
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
    }

    @Override
    public void onFavIcon(String url, Bitmap favicon, boolean inBackground) {
        // Sent when a page starts to load (MxBrowserClientView.notifyLoadStart).
        if (!inBackground) {
            ((MxToolBar) getMainFrame().findViewById(R.id.bottom_toolbar)).setButtonIcon(R.drawable.toolbar_stop);
            // While a page loads, the reload button shows the stop icon, and onTabUrlLoaded puts
            // the reload icon back; background tabs change neither.
            floatButton.setState(FLOAT_STATE_LOADING);
            // Auto fullscreen shows the bars while a page loads; a tap on the page hides them.
            if (BrowserPreferences.getInstance().fullscreenMode && BrowserPreferences.getInstance().autoFullscreen) {
                getMainFrame().setBarsVisible(true);
            }
        }
    }

    @Override
    public void onLoginFinished(boolean success) {
    }

    // AddressPanelCallback: what the address bar asks; openUrl is the one above

    @Override
    public void setSearchText(CharSequence text) {
    }

    @Override
    public void onFocusChanged(boolean focused) {
    }

    @Override
    public void onMenuAction() {
        // The address bar's menu button goes through the same toggle as the menu key.
        handleCommand(R.id.menu_main, null);
    }

    @Override
    public void onTabAction() {
        handleCommand(R.id.menu_overview, null);
    }

    /**
     * Shows the active page's article in read mode (readmode.ReadModeActivity), once the read
     * detection script has found one.
     */
    @Override
    public void onReadModeToggle() {
        WebTab tab = getActiveTab();
        // Only a web page that has detected an article opens read mode; for any other tab the
        // button does nothing.
        if (tab instanceof MxWebClientView && tab.isInReadMode()) {
            MxWebClientView page = (MxWebClientView) tab;
            Intent read = new Intent(this, ReadModeActivity.class);
            read.putExtra("body", page.getReadModeBody());
            read.putExtra("nextpage", page.getReadModeNextPage());
            read.putExtra("title", tab.getTitle());
            read.putExtra("url", tab.getUrl());
            startActivity(read);
        }
    }

    /**
     * Starts the QR scan screen.
     */
    @Override
    public void onQrScan() {
        Intent scan = new Intent();
        scan.setClassName(this, "com.mx.garralia.MxQRcodeCaptureActivity");
        startActivity(scan);
    }

    // Startup steps, called in order by StartupIdleHandler

    final void startTimerTask() {
        // 60 * 1000 ms: ActivityCallbackTask runs one minute after the startup step that calls
        // this.
        mNotifyHandler.postDelayed(new ActivityCallbackTask(this), 60 * 1000L);
    }

    /**
     * Work that waits a minute after startup.
     */
    final void runScheduledTask() {
        VoteDialogActivity.showVoteDialog(this);
    }

    final void initDeferredComponents() {
        MainThreadHandler.getInstance().post(new ExtraInitRunnable(this));
        MainThreadHandler.getInstance().post(new LoginDateRecorder(this));
        // Replies to the user's feedback, and the reading records kept since the last upload.
        MainThreadHandler.getInstance().post(new FeedbackCheckTask(this));
        ReaderStatManager.getInstance().startSync();
    }

    final void checkStartupState() {
    }

    /**
     * Once the server config has loaded, the lists it brought are read again.
     */
    final void applyServerConfig() {
        // AppSettings sets this flag after a downloaded config has been saved, so none of this
        // runs before the first successful refresh.
        if (BrowserPreferences.getInstance().getBoolean("pref_server_config_has_loaded", false)) {
            // The server turns the rate-the-app prompt on or off (VoteFlagCheckRunnable).
            String voteFlag = AppSettings.getValue("vote_flag");
            if (!TextUtils.isEmpty(voteFlag)) {
                // vote_flag must be numeric; any other non-empty text makes Integer.parseInt throw
                // NumberFormatException.
                BrowserPreferences.getInstance().putInt("vote_flag", Integer.parseInt(voteFlag));
            }
            // The home page's message box (ShowMessageTask) shows the message the server sends.
            for (String key : new String[] { "fmsg_version", "fmsg_action_type", "fmsg_message_text",
                    "fmsg_btn_text", "fmsg_target_url", "fmsg_target_rsslist_sectionid", "fmsg_show_delay_time" }) {
                // Keys the config lacks are skipped, so a message stored earlier stays. For
                // example, a config with only fmsg_version updates that key alone.
                String value = AppSettings.getValue(key);
                if (value != null) {
                    BrowserPreferences.getInstance().putString(key, value);
                }
            }
            // After the values are copied, the user agent sites, the quick dials and the search
            // engines are reloaded from the new config; the engines are reloaded only once the
            // address bar exists.
            UserAgentManager.getInstance().loadSpecialUaSites();
            NavigationUpdater.getInstance(this).syncQuickDials(getApplicationContext());
            if (addressPanel != null) {
                addressPanel.loadSearchEngines();
            }
        }
    }

    final void applySettings() {
        // Orientation, fullscreen and brightness are applied from the current preferences each
        // time this runs.
        setScreenOrientation(BrowserPreferences.getInstance().screenOrientation);
        applyFullscreen();
        NetworkUtils.setBrightness(BrowserPreferences.getInstance().getBrightness(), getWindow());
    }

    /**
     * Enters or leaves fullscreen when the setting has changed; the kind comes from
     * BrowserPreferences (FullscreenToggleListener switches it).
     */
    private void applyFullscreen() {
        BrowserPreferences prefs = BrowserPreferences.getInstance();
        // Comparing with the last applied value keeps repeated calls from re-entering a mode. For
        // example, fullscreenMode true with fullscreenApplied false enters fullscreen and records
        // true, and the next call returns here.
        if (prefs.fullscreenMode == fullscreenApplied) {
            return;
        }
        fullscreenApplied = prefs.fullscreenMode;
        if (!prefs.fullscreenMode) {
            getMainFrame().exitFullscreen(false);
        } else if (prefs.completeFullscreen) {
            getMainFrame().enterCompleteFullscreen();
        } else {
            getMainFrame().enterAutoFullscreen();
        }
        // The tip is requested on every entry into fullscreen and never on leaving it.
        if (prefs.fullscreenMode) {
            TipToastManager.getInstance().showTip(128);
        }
    }

    final void setScreenOrientation(String orientation) {
        // Any value other than portrait or landscape, including auto and null, leaves the
        // orientation unspecified.
        if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    // Tabs (issue 5): the strip mirrors the view manager's groups

    /**
     * Adds a tab to the strip for each group restored from the saved state.
     */
    private void restoreTabStrip() {
        GroupManager<WebTab> manager = getViewManager();
        // The strip gets one tab per group, in group order, with the active group's tab selected,
        // so strip index i names group i.
        for (int i = 0; i < manager.getGroupCount(); i++) {
            tabPanel.addTab(manager.getClientAt(i).getTitle(), i == manager.getActiveGroupIndex());
        }
    }

    /**
     * Closes the tab at index and keeps its address for menu_reopen_tab; the last tab stays
     * open. The tab that takes its place becomes the active one.
     */
    final void closeTab(int index) {
        GroupManager<WebTab> manager = getViewManager();
        // With one tab or none, nothing closes, so closeOtherTabs cannot remove the tab it keeps.
        if (manager.getGroupCount() <= 1) {
            return;
        }
        // The address is pushed and the tab's sync record deleted while the group still exists.
        // removeGroup comes before removeTab because canCloseTab is true only while the strip
        // holds more tabs than there are groups.
        closedTabs.push(manager.getClientAt(index).getUrl());
        TabSyncer.deleteTab(manager.getGroup(index), this);
        manager.removeGroup(index);
        tabPanel.removeTab(index);
        // The open-tab list is recomputed after the removal, so the closed tab's address no longer
        // counts as open.
        AsyncQueue.post(new HistoryListRunnable(this, openTabUrls()));
    }

    /**
     * The addresses shown in the open tabs; their history rows of today are marked open
     * (HistoryListRunnable).
     */
    private ArrayList<String> openTabUrls() {
        GroupManager<WebTab> manager = getViewManager();
        ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < manager.getGroupCount(); i++) {
            urls.add(manager.getClientAt(i).getUrl());
        }
        return urls;
    }

    final void closeOtherTabs() {
        GroupManager<WebTab> manager = getViewManager();
        WebTab kept = getActiveTab();
        // The loop runs from the end so that closing a tab does not shift the indices still to be
        // visited. Example: with four tabs and index 1 active, tabs 3, 2 and 0 close in that
        // order, leaving the kept tab at index 0, which is then activated.
        for (int i = manager.getGroupCount() - 1; i >= 0; i--) {
            if (manager.getClientAt(i) != kept) {
                closeTab(i);
            }
        }
        manager.activateGroup(0);
        tabPanel.selectTab(0);
    }

    /**
     * The tab menu (R.xml.tab_contextmenu and the add-ons' tab items) next to the tab strip.
     */
    private void showTabMenu() {
        MenuCommandView menu = new MenuCommandView(this, getMainFrame(),
                getResources().getDimensionPixelSize(R.dimen.new_menu_width));
        tabPanel.onCreateMxContextMenu(menu, tabPanel, null);
        menu.showAsDropDown(tabPanel);
    }

    /**
     * Opens the URL in a new tab at the position, a TabPosition ordinal, or in the current tab
     * for CURRENT (TabActionTask).
     */
    final void performTabAction(String url, int position) {
        // position must be a valid ordinal; a value past the last constant throws
        // ArrayIndexOutOfBoundsException.
        TabPosition where = TabPosition.values()[position];
        if (where == TabPosition.CURRENT) {
            openUrl(url, false);
            return;
        }
        MxBrowserClientView view = ClientViewManager.getInstance().getClientView(url);
        if (view == null) {
            return;
        }
        GroupManager<WebTab> manager = getViewManager();
        int index;
        // Example with active index 2: FIRST inserts at 0, LEFT inserts at 2 so the current tab
        // moves right, RIGHT inserts at 3, and any other position inserts at the end. Math.max
        // keeps LEFT at 0 when the active index is negative.
        if (where == TabPosition.FIRST) {
            index = 0;
        } else if (where == TabPosition.LEFT) {
            index = Math.max(manager.getActiveGroupIndex(), 0);
        } else if (where == TabPosition.RIGHT) {
            index = manager.getActiveGroupIndex() + 1;
        } else {
            index = manager.getGroupCount();
        }
        // Unlike openUrlInBackground, true makes the new tab active, and the strip selects it at
        // the same index.
        manager.insertGroup(view, true, index);
        tabPanel.addTab(view.getTitle(), true, index);
        view.loadUrl(url);
    }

    // TabPanelCallback: what the tab strip reports

    /** The add-tab button. */
    @Override
    public void onNewTabClicked() {
        handleCommand(R.id.menu_new_page, null);
    }

    /** A long press on the selected tab. */
    @Override
    public void onTabLongClicked() {
        showTabMenu();
    }

    /** The strip drops a tab only once its group is gone (closeTab). */
    @Override
    public boolean canCloseTab(int index) {
        // Example: after closeTab's removeGroup, 3 strip tabs against 2 groups gives true; a close
        // started from the strip alone sees equal counts and is refused.
        return tabPanel.getTabCount() > getViewManager().getGroupCount();
    }

    /** Another tab was selected in the strip. */
    @Override
    public void onTabChanged(int index) {
        // The check avoids activating the group that is already active again.
        if (index != getViewManager().getActiveGroupIndex()) {
            getViewManager().activateGroup(index);
        }
    }

    /** The selected tab was tapped again; it is already shown. */
    @Override
    public void onTabReselected(int index) {
    }

    // MenuItemListener: the main menu's grid, footer and header

    @Override
    public void onMenuItemSelected(int id) {
        handleCommand(id, null);
    }

    // MxMenuItemClickListener: the tab strip's menu items

    @Override
    public void onMxMenuItemClick(CommandItem item, ContextMenu.ContextMenuInfo menuInfo) {
        handleCommand(item.getCommandId(), null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the main menu just like the toolbar button, and the key is
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            handleCommand(R.id.menu_main, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every touch passes FullscreenTouchHandler first (a tap on the page hides the bars in
     * fullscreen; gestures), in the main frame's coordinates. It needs the menu, which exists
     * from message 1004 on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mMenu != null) {
            // The event is copied and shifted by the frame's position in the window so the handler
            // gets frame coordinates. For example, a touch at y 300 with the frame at y 50 arrives
            // as y 250. The copy is recycled, and the original goes on unchanged.
            int[] frameLocation = new int[2];
            getMainFrame().getLocationInWindow(frameLocation);
            MotionEvent frameEvent = MotionEvent.obtain(ev);
            frameEvent.offsetLocation(-frameLocation[0], -frameLocation[1]);
            boolean consumed = fullscreenTouchHandler.onInterceptTouch(frameEvent);
            frameEvent.recycle();
            // A consumed touch never reaches the views.
            if (consumed) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Night mode on or off for the pages; turning it on also shows the brightness dialog, until
     * the dialog's box says not to.
     */
    final void toggleNightMode() {
        BrowserPreferences prefs = BrowserPreferences.getInstance();
        // The new value is stored first; the script then runs only on the active tab, and only
        // when that tab is a web page.
        boolean night = !prefs.nightMode;
        prefs.putBoolean("night_mode", night);
        WebTab tab = getActiveTab();
        if (tab instanceof MxWebClientView) {
            JsInterface.getInstance().runJsCodeWithName(((MxWebClientView) tab).getWebView(),
                    night ? "nightmode" : "daytimemode");
        }
        // Turning night mode off never shows the dialog.
        if (night && !prefs.nightModeDialogNotPrompt) {
            BrowserDialogs.getInstance().createBrightnessDialog(this).show();
        }
    }

    /**
     * The user agents to choose from; the chosen one is stored as "ua_type", which the pages'
     * WebViews take (BrowserPreferences binds their settings).
     */
    final void showUserAgentDialog() {
        String[] values = getResources().getStringArray(R.array.ua_type_values);
        String[] names = getResources().getStringArray(R.array.ua_type_entries);
        // indexOf gives -1 when the stored ua_type is not one of the values, and that index is
        // passed on as the checked row.
        int checked = Arrays.asList(values).indexOf(BrowserPreferences.getInstance().getString("ua_type", ""));
        new MxAlertDialog.Builder(this).setTitle(R.string.ua_type_title)
                .setSingleChoiceItems(names, checked, new UserAgentDialogListener(this, values, names))
                .setNegativeButton(R.string.alert_dialog_cancel, new DialogDismissListener(this))
                .create().show();
    }

    /**
     * Rotate with the device, portrait or landscape; the rows send the commands 32968 to 32970.
     */
    final void showScreenModeDialog() {
        // Example: auto gives row 0, portrait row 1 and landscape row 2; any other stored value
        // gives -1.
        int checked = Arrays.asList("auto", "portrait", "landscape")
                .indexOf(BrowserPreferences.getInstance().screenOrientation);
        new MxAlertDialog.Builder(this).setTitle(R.string.screen_mode_title)
                .setSingleChoiceItems(getResources().getTextArray(R.array.screen_mode_entries), checked,
                        new ModeChoiceDialogListener(this))
                .setNegativeButton(R.string.alert_dialog_cancel, new PlainDismissListener(this))
                .create().show();
    }

    /**
     * Preread goes off at once; it goes on once the user confirms, and then the current page
     * loads again.
     */
    final void togglePreread(WebTab tab) {
        // Example: with preread on, the command only stores false. With it off, nothing is stored
        // here; the confirm dialog is shown with the tab's URL and CURRENT's ordinal, which
        // performTabAction turns back into CURRENT.
        if (BrowserPreferences.getInstance().prereadMode) {
            BrowserPreferences.getInstance().putBoolean("preread_mode", false);
        } else {
            BrowserDialogs.getInstance().showConfirmDialog(this, tab == null ? "" : tab.getUrl(),
                    TabPosition.CURRENT.ordinal(), new TabActionTask(this));
        }
    }
}
