/*
 * Sends message 0 to the home view's handler when the reader mode manager reports more than zero
 * updates; otherwise it does nothing.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.navigation.reader.ReaderModeManager;

final class ReaderCheckRunnable implements Runnable {
    final MxBrowserHomeView homeView;

    ReaderCheckRunnable(final MxBrowserHomeView homeView) {
        this.homeView = homeView;
    }
    
    @Override
    public final void run() {
        if (ReaderModeManager.getUpdateCount() > 0) {
            this.homeView.handler.sendEmptyMessage(0);
        }
    }
}
