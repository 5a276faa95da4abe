/*
 * Runs the deletion of all history; only when at least one row was deleted does it send empty
 * message 0 to the history view's handler, which it reaches through the listener that created it.
 */
package com.mx.garralia.history;

/**
 * Deletes every history row; message 0 reloads the list when rows were deleted.
 */
final class ClearHistoryTask implements Runnable {
    final ClearHistoryClickListener listener;

    ClearHistoryTask(ClearHistoryClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        int result = HistoryDatabase.deleteAllHistory();

        if (result > 0) {
            listener.historyView.handler.sendEmptyMessage(0);
        }
    }
}
