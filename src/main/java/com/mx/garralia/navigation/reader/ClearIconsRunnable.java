/*
 * Runnable that QuickdialHandler queues for message 3; it tells ReaderManager, using the quickdial
 * view's context, to reload channels.
 */
package com.mx.garralia.navigation.reader;

final class ClearIconsRunnable implements Runnable {
    final QuickdialHandler handler;

    ClearIconsRunnable(QuickdialHandler quickdialHandler) {
        this.handler = quickdialHandler;
    }

    @Override
    public void run() {
        ReaderManager.getInstance(handler.quickdialView.getContext()).reloadChannels();
    }
}
