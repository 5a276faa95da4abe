/*
 * Dialog button handler that queues history clearing as a background task and then closes the
 * dialog.
 */
package com.mx.garralia.history;

import android.content.DialogInterface;

import com.mx.braretro.AsyncQueue;

final class ClearHistoryClickListener implements DialogInterface.OnClickListener {
    /**
     * Kept so the queued clear task, which is built with this listener, can reach the history
     * view.
     */
    final MxHistoryClientView historyView;

    ClearHistoryClickListener(MxHistoryClientView historyView) {
        this.historyView = historyView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AsyncQueue.getInstance().postAtFront(new ClearHistoryTask(this));
        dialog.dismiss();
    }
}
