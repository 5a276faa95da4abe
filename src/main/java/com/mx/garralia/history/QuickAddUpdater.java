/*
 * Background task that clears add_to_qa to 0 on every history row with its URL.
 */
package com.mx.garralia.history;

final class QuickAddUpdater implements Runnable {
    final String url;

    QuickAddUpdater(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        HistoryDatabase.updateQuickAddFlag(url, 0);
    }
}
