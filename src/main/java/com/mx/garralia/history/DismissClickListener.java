/*
 * Dialog button handler whose only action is to dismiss the dialog it belongs to, leaving history
 * untouched.
 */
package com.mx.garralia.history;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final MxHistoryClientView historyView;

    DismissClickListener(MxHistoryClientView historyView) {
        this.historyView = historyView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
