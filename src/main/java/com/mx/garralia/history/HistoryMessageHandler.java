/*
 * Receives message 0, sent by HistoryDeleteTask after a row is deleted, then reloads the history
 * view and shows the deletion toast; other messages only go to the base Handler.
 */
package com.mx.garralia.history;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.R;

final class HistoryMessageHandler extends Handler {
    final MxHistoryClientView historyView;

    HistoryMessageHandler(MxHistoryClientView historyView) {
        this.historyView = historyView;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == 0) {
            historyView.reload();
            String msgTips = historyView.getActivity().getString(R.string.history_delete);
            historyView.showToastMessage(msgTips);
        }

        super.handleMessage(msg);
    }
}
