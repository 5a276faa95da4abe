/*
 * Mutable record pairing a tab's URL and title with its tab view and client view, owned by a
 * ClientViewManager; every field starts null.
 */
package com.mx.garralia;

import com.mx.garralia.addons.TabViewExPoint;

final class TabEntry {
    final ClientViewManager owner;
    
    String url;
    String title;

    TabViewExPoint tabView;
    MxBrowserClientView clientView;

    TabEntry(ClientViewManager mViewManager) {
        owner = mViewManager;
        url = null;
        title = null;
        tabView = null;
        clientView = null;
    }
}
