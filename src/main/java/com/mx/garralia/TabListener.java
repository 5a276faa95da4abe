/*
 * Callbacks a tab host implements to hear a WebTab's page events: new client view, history, title,
 * icons, URL loads, progress, status, fullscreen changes and URL override checks.
 */
package com.mx.garralia;

import android.graphics.Bitmap;

public interface TabListener {

    void onNewClientView(WebTab tab);

    void onHistoryUpdated(WebTab tab);

    void onReceivedTitle(WebTab tab, String title);

    void onReceivedTouchIconUrl(WebTab tab, String url);

    void onTabUrlLoaded(WebTab tab, String url, boolean urlFinished);

    /**
     * Unlike most callbacks here, progress carries no tab argument, so the receiver must know
     * which tab is active.
     */
    void onProgress(int progress, boolean loadFinished);

    void onReceivedIcon(WebTab tab, Bitmap bitmap, boolean loadFinished);

    boolean shouldOverrideUrl(WebTab tab, String url);
    
    boolean isUrlHandled(String url);

    void onStatusChanged(String message, int mediaType);

    void onFullscreenChanged(boolean fullscreen);

    void onFavIcon(String url, Bitmap favicon, boolean isHome);

}
