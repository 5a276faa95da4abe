/*
 * Dismisses whichever dialog the clicked button belongs to, whatever the button. showTextDialog
 * uses it for its only button.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final BrowserDialogs dialogs;

    DismissDialogListener(BrowserDialogs dialogs) {
        this.dialogs = dialogs;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
