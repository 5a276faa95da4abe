/*
 * Cancel handler with an empty body: cancelling a dialog that uses it runs no extra action.
 */
package com.mx.garralia;

import android.content.DialogInterface;

final class NoOpCancelListener implements DialogInterface.OnCancelListener
{
    final BrowserDialogs owner;

    NoOpCancelListener(BrowserDialogs owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
    }
}
