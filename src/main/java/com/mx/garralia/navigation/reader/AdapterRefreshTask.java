/*
 * Runnable that reloads the channel adapter's cursor and redraws the list, so rows pick up an icon
 * that a loader has just fetched.
 */
package com.mx.garralia.navigation.reader;

final class AdapterRefreshTask implements Runnable {
    final ChannelIconLoader loader;

    AdapterRefreshTask(ChannelIconLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        (this.loader.adapter.getCursor())
                .requery();
        // The requery comes first so that the rows rebound by this notify read fresh data.
        this.loader.adapter.notifyDataSetChanged();
    }
}
