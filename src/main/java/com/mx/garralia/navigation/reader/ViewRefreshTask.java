/*
 * Runnable that finishes the news view's pending refresh when run, so the completion can be posted
 * to a handler.
 */
package com.mx.garralia.navigation.reader;

final class ViewRefreshTask implements Runnable {
    final PullToRefreshNewsView view;

    ViewRefreshTask(PullToRefreshNewsView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.completeRefresh();
    }
}
