/*
 * Sends a click on the clear button to confirmClearHistory of the history view that was handed in
 * at construction.
 */
package com.mx.garralia.history;

import android.view.View;

/**
 * The clear button: asks before all history is deleted.
 */
final class ClearButtonClickListener implements View.OnClickListener {
    final MxHistoryClientView historyView;

    ClearButtonClickListener(MxHistoryClientView historyView) {
        this.historyView = historyView;
    }

    @Override
    public final void onClick(View v) {
        historyView.confirmClearHistory();
    }
}
