/*
 * View click handler that dismisses the dialog it was built with, so a plain view, not only a
 * dialog button, can close it.
 */
package com.mx.garralia;

import android.app.Dialog;
import android.view.View;

final class DialogDismissClickListener implements android.view.View.OnClickListener
{
    final Dialog dialog;
    final BrowserDialogs owner;

    DialogDismissClickListener(BrowserDialogs owner, Dialog dialog)
    {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.dismiss();
    }
}
