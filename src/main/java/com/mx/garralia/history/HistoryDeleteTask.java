/*
 * Background task that deletes one history row by its id and, if a row was removed, sends message
 * 0 to the view's handler, which reloads the list and shows a toast.
 */
package com.mx.garralia.history;

final class HistoryDeleteTask implements Runnable {
    final MxHistoryClientView historyView;
    final int position;

    HistoryDeleteTask(MxHistoryClientView historyView, int position) {
        this.historyView = historyView;
        this.position = position;
    }

    @Override
    public final void run() {
        int result = HistoryDatabase.deleteHistoryById(position);

        if (result > 0) {
            historyView.handler.sendEmptyMessage(0);
        }
    }
}
