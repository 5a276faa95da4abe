/*
 * Pull-to-refresh hook that forwards each refresh gesture to the callback held by the news view.
 */
package com.mx.garralia.navigation.reader;

import com.mx.garralia.readmode.PullToRefreshListener;

final class RefreshListener implements PullToRefreshListener {
    final PullToRefreshNewsView view;

    RefreshListener(PullToRefreshNewsView view) {
        this.view = view;
    }

    @Override
    public final void onRefresh() {
        this.view.callback.refresh();
    }
}
