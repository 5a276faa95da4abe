/*
 * Click handler for the load-more control. It starts loading the next page only when the view says
 * more can be loaded, so taps at the end of the list do nothing.
 */
package com.mx.garralia.navigation.reader;

import android.view.View;

import com.mx.garralia.util.DebugLog;

final class LoadMoreClickListener implements View.OnClickListener {
    final PullToRefreshNewsView view;

    LoadMoreClickListener(PullToRefreshNewsView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View paramView) {
        DebugLog.verbose();
        if (this.view.canLoadMore()) {
            this.view.startLoadMore();
        }
    }
}
