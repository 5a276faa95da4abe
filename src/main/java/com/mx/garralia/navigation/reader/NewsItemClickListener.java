package com.mx.garralia.navigation.reader;

import android.view.View;
import android.widget.AdapterView;

/**
 * Opens a news item only for content rows, ignoring header and footer rows.
 */
final class NewsItemClickListener implements AdapterView.OnItemClickListener {
    final PullToRefreshNewsView view;

    NewsItemClickListener(PullToRefreshNewsView view) {
        this.view = view;
    }

    @Override
    public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int position, long paramLong) {
        if ((position >= this.view.contentView.getHeaderViewsCount()) && (position < this.view.contentView.getCount() - this.view.contentView.getFooterViewsCount())) {
            // The raw list position, which still counts headers, is passed on and used as the
            // adapter index.
            this.view.callback.openNews(position);
        }
    }
}
