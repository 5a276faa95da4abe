/*
 * Button handler that dismisses the dialog and does nothing else, whichever button was pressed.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
    final BrowserDialogs owner;

    NoOpClickListener(BrowserDialogs owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.dismiss();
    }
}
