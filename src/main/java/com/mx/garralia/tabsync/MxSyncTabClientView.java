/*
 * Browser content view that shows one WebView holding the tab sync server's page. doLoadUrl
 * ignores the requested URL and always loads that page. TabLinkClient sends every link the page
 * follows to openNewUrl, so the chosen tab opens elsewhere while this page stays loaded.
 */
package com.mx.garralia.tabsync;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.braretro.MxActivity;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabListener;
import com.mx.garralia.cloud.tabsync.TabSyncer;
import com.mx.garralia.webutil.NetworkUtils;

/**
 * mx://tab and mx://cloudtab: the tabs of the user's other devices, the tab sync server's page
 * (TabSyncer.getWebUrl). A tab picked there opens in a new tab.
 */
public class MxSyncTabClientView extends MxBrowserClientView {

    private final WebView webView;

    public MxSyncTabClientView(MxActivity<?> activity, TabListener listener) {
        super(activity, listener);
        webView = new WebView(activity);
        webView.setWebViewClient(new TabLinkClient());
        addView(webView);
    }

    @Override
    protected void doLoadUrl(String url) {
        // The url argument is not read, so both addresses show the same page.
        webView.loadUrl(NetworkUtils.resolveServerUrl(TabSyncer.getInstance().getWebUrl()));
    }

    @Override
    public void reload() {
        webView.reload();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.tab_sync_title);
    }

    /**
     * Links of the page open in a new tab; the page itself stays here.
     */
    final class TabLinkClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the link itself.
            openNewUrl(url, true);
            return true;
        }
    }
}
