/*
 * Holds only a reference to the owning channel news view and carries no list data or logic of its
 * own.
 */
package com.mx.garralia.navigation.reader;

/**
 * Kept by a channel's news view as its "adapter" field; it only holds the view, and the list
 * itself is the view's PullToRefreshNewsView.
 */
final class NewsListView {
    final MxReaderChannelNewsClientView view;

    NewsListView(MxReaderChannelNewsClientView view) {
        this.view = view;
    }
}
