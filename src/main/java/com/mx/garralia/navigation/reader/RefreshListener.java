package com.mx.garralia.navigation.reader;

import com.mx.garralia.readmode.OnRefreshListener;

/**
 * Forwards a pull-to-refresh to the view's callback.
 */
final class RefreshListener implements OnRefreshListener {
    final PullToRefreshNewsView view;

    RefreshListener(PullToRefreshNewsView view) {
        this.view = view;
    }

    @Override
    public final void onRefresh() {
        this.view.callback.refresh();
    }
}
