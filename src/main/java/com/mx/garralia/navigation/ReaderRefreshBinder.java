/*
 * Turns each reader refresh notification into message 0 on the home view's handler, the same
 * message that ReaderCheckRunnable sends.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.navigation.reader.ReaderRefreshListener;

final class ReaderRefreshBinder implements ReaderRefreshListener {
    final MxBrowserHomeView homeView;

    ReaderRefreshBinder(final MxBrowserHomeView homeView) {
        this.homeView = homeView;
    }
    
    @Override
    public final void onRefresh() {
        this.homeView.handler.sendEmptyMessage(0);
    }
}
