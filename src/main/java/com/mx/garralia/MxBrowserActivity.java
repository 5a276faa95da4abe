package com.mx.garralia;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mx.account.AccountListener;
import com.mx.braretro.ActionReceiver;
import com.mx.braretro.AsyncQueue;
import com.mx.braretro.ClientPage;
import com.mx.braretro.GroupManager;
import com.mx.braretro.MainThreadHandler;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenu;
import com.mx.braretro.MxToolBar;
import com.mx.braretro.PageGroup;
import com.mx.braretro.TouchInterceptor;
import com.mx.garralia.baseui.AddressPanel;
import com.mx.garralia.baseui.AddressPanelCallback;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.WeChatShare;

import java.util.ArrayList;
import java.util.List;

/**
 * The main browser screen: pages in tabs (groups of pages with their own history), the address
 * bar on top (baseui.AddressPanel: the page title, typing an address or a search, suggestions,
 * share, QR scan) and a bottom toolbar. Startup work runs once the UI thread is idle
 * (StartupIdleHandler); intents that arrive before it has run wait in pendingIntents.
 */
public class MxBrowserActivity extends MxActivity<WebTab> implements TabListener, ActionReceiver,
        AccountListener, AddressPanelCallback {

    static final int COMMAND_BACK = 32784;
    static final int COMMAND_FORWARD = 32785;
    static final int COMMAND_CLOSE_WINDOW = 32797;
    static final int COMMAND_SHARE = 32925;

    public TouchInterceptor touchInterceptor;

    public boolean touchInterceptEnabled = false;

    boolean restoring = false;

    List<Intent> pendingIntents = new ArrayList<Intent>();

    private boolean started = false;

    private boolean uiReady = false;

    private AddressPanel addressPanel;

    private ServerConfigListener serverConfigListener;

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
        restoring = savedInstanceState != null && savedInstanceState.getInt("groups", 0) > 0;

        View splash = new View(this);
        splash.setId(R.id.restore_home);
        splash.setBackgroundColor(getResources().getColor(R.color.restore_home_bg));
        getMainFrame().addView(splash, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        AsyncQueue.getInstance();
        serverConfigListener = new ServerConfigListener(this);
        getMxSharedPreferences().registerOnSharedPreferenceChangeListener(serverConfigListener);
        Looper.myQueue().addIdleHandler(new StartupIdleHandler(this, savedInstanceState));
        mNotifyHandler.postDelayed(new StatOpenRunnable(this), 5000L);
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
        if (uiReady) {
            return;
        }
        uiReady = true;
        addressPanel = new AddressPanel(this, this, this);
        ((ViewGroup) getMainFrame().topPanel).addView(addressPanel, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        MxToolBar toolbar = new MxToolBar(this);
        toolbar.setId(R.id.bottom_toolbar);
        toolbar.addButton(COMMAND_BACK, R.drawable.icon_main_bottombar_back_normal, this,
                getString(R.string.toolbar_back));
        toolbar.addButton(COMMAND_FORWARD, R.drawable.icon_main_bottombar_forward_normal, this,
                getString(R.string.toolbar_forward));
        setBottomContentView(toolbar);
    }

    @Override
    protected void initMainMenu(MxMenu menu) {
    }

    /**
     * The page shown in the active tab, or null before a tab exists.
     */
    final WebTab getActiveTab() {
        GroupManager<WebTab> manager = getViewManager();
        return manager.getActiveGroup() == null ? null : manager.getActiveClient();
    }

    /**
     * Opens the URL in a new tab, or in the current one: a page that handles the URL loads it
     * itself, otherwise the view that the URL's rule names joins the tab's history.
     */
    public void openUrl(String url, boolean newTab) {
        WebTab current = getActiveTab();
        if (!newTab && current != null && current.shouldHandleUrl(url)) {
            ((MxBrowserClientView) current).loadUrl(url);
            return;
        }
        MxBrowserClientView view = ClientViewManager.getInstance().getClientView(url);
        if (view == null) {
            return;
        }
        if (newTab || current == null) {
            getViewManager().addGroup(view);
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
        manager.insertGroup(view, false, manager.getActiveGroupIndex() + 1);
        view.loadUrl(url);
    }

    @Override
    public boolean handleCommand(int command, View view) {
        WebTab tab = getActiveTab();
        switch (command) {
        case COMMAND_BACK:
            if (tab == null) {
                return false;
            }
            if (tab.canGoBack()) {
                tab.goBack();
            } else {
                getViewManager().getActiveGroup().goBack();
            }
            return true;
        case COMMAND_FORWARD:
            if (tab == null) {
                return false;
            }
            if (tab.canForward()) {
                tab.goForward();
            } else {
                getViewManager().getActiveGroup().goForward();
            }
            return true;
        case COMMAND_CLOSE_WINDOW:
            if (getViewManager().getGroupCount() > 1) {
                getViewManager().removeGroup(getViewManager().getActiveGroupIndex());
            }
            return true;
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
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        WebTab tab = getActiveTab();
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
        started = true;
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
        if (intent.getStringExtra("source") != null) {
            new NotifyIntentThread(this, intent).start();
        }
        String url = intent.getDataString();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String action = intent.getAction();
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
        if ("com.mx.garralia.OPEN_IN_NEW".equals(action) || "com.mx.garralia.OPEN_BG_IN_NEW".equals(action)) {
            handleIntent(intent);
        }
    }

    @Override
    public void onClientViewChange(WebTab client) {
        updateTitle(client);
    }

    @Override
    protected void onClientViewActivised(ClientPage page) {
        View splash = getMainFrame().findViewById(R.id.restore_home);
        if (splash != null) {
            getMainFrame().removeView(splash);
        }
        restoring = false;
    }

    private void updateTitle(WebTab tab) {
        if (addressPanel != null && tab != null) {
            addressPanel.setTitle(tab.getTitle(), tab.getUrl());
            addressPanel.setIcon(tab.getFavicon());
        }
    }

    /**
     * Posts the tab's title and icon as message 1006 for the tab strip.
     */
    private void notifyTabState(WebTab tab) {
        int position = getViewManager().findGroupIndex(tab);
        if (position >= 0) {
            mNotifyHandler.post(new TabStateNotifier(this, tab, position));
        }
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.what == 1006) {
            Object[] args = (Object[]) msg.obj;
            int position = ((Integer) args[2]).intValue();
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
        }
        if (tab == getActiveTab()) {
            updateTitle(tab);
        }
    }

    @Override
    public void onProgress(int progress, boolean inBackground) {
    }

    @Override
    public void onReceivedIcon(WebTab tab, Bitmap icon, boolean inBackground) {
        notifyTabState(tab);
    }

    @Override
    public boolean shouldOverrideUrl(WebTab tab, String url) {
        return false;
    }

    @Override
    public boolean isUrlHandled(String url) {
        return false;
    }

    @Override
    public void onStatusChanged(String message, int mediaType) {
    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {
    }

    @Override
    public void onFavIcon(String url, Bitmap favicon, boolean inBackground) {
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
    }

    @Override
    public void onTabAction() {
    }

    /**
     * Read mode (readmode.ReadModeActivity) is not in the build yet.
     */
    @Override
    public void onReadModeToggle() {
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
        mNotifyHandler.postDelayed(new ActivityCallbackTask(this), 60 * 1000L);
    }

    /**
     * Work that waits a minute after startup.
     */
    final void runScheduledTask() {
    }

    final void initDeferredComponents() {
        MainThreadHandler.getInstance().post(new ExtraInitRunnable(this));
        MainThreadHandler.getInstance().post(new LoginDateRecorder(this));
    }

    final void checkStartupState() {
    }

    /**
     * Once the server config has loaded, the lists it brought are read again.
     */
    final void applyServerConfig() {
        if (BrowserPreferences.getInstance().getBoolean("pref_server_config_has_loaded", false)) {
            UserAgentManager.getInstance().loadSpecialUaSites();
            if (addressPanel != null) {
                addressPanel.loadSearchEngines();
            }
        }
    }

    final void applySettings() {
        setScreenOrientation(BrowserPreferences.getInstance().screenOrientation);
    }

    final void setScreenOrientation(String orientation) {
        if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
