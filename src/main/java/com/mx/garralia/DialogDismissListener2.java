/*
 * Dialog button handler that only dismisses the dialog whose button was pressed, whichever button
 * it was.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class DialogDismissListener2 implements DialogInterface.OnClickListener
{
    final BrowserDialogs owner;

    DialogDismissListener2(BrowserDialogs owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
