/*
 * Scroll listener that starts loading more news when the list nears or reaches its end, and tells
 * the adapter whether the list is flinging.
 */
package com.mx.garralia.navigation.reader;

import android.widget.AbsListView;

final class NewsScrollListener implements AbsListView.OnScrollListener {
    final PullToRefreshNewsView view;

    NewsScrollListener(PullToRefreshNewsView view) {
        this.view = view;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Preload example: with 30 rows, a preloadCount of 5 and 8 rows visible, the list needs at
        // least 13 rows and firstVisibleItem must reach 17. Loading therefore starts five rows
        // before the end.
        if ((this.view.loadState == 1) && (this.view.canLoadMore()) && (this.view.getNewsAdapter().getCount() >= this.view.preloadCount + visibleItemCount) && (firstVisibleItem + visibleItemCount >= this.view.getNewsAdapter().getCount() - this.view.preloadCount)) {
            this.view.startLoadMore();
        }
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // In AbsListView, state 1 is touch scrolling, 0 is idle and 2 is a fling.
            case 1:
                if (this.view.getNewsAdapter() != null) {
                    this.view.getNewsAdapter().setListBusy(Boolean.valueOf(false));
                }
                break;
            case 0:
                if ((this.view.loadState != 2) && (this.view.canLoadMore())) {
                    // At rest, more is loaded if the content can no longer scroll in direction 1;
                    // this also covers lists too short to pass the preload test in onScroll.
                    if (!PullToRefreshNewsView.canScrollFurther(this.view.contentView, 1)) {
                        this.view.startLoadMore();
                    }
                }
                if (this.view.getNewsAdapter() != null) {
                    this.view.getNewsAdapter().setListBusy(Boolean.valueOf(false));
                }
                break;
            case 2:
                if (this.view.getNewsAdapter() == null)
                    break;
                // Only a fling marks the adapter busy; touch scrolling and idle both clear the
                // flag.
                this.view.getNewsAdapter().setListBusy(Boolean.valueOf(true));
                break;

        }
    }
}
