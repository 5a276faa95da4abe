/*
 * Confirm handler that turns preread mode off. It writes false to both the stored preference and
 * the in-memory prereadMode field, then closes the dialog.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.BrowserPreferences;

final class PrereadOffListener implements DialogInterface.OnClickListener
{
    final BrowserDialogs owner;

    PrereadOffListener(BrowserDialogs owner)
    {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        BrowserPreferences.getInstance().putBoolean("preread_mode", false);
        BrowserPreferences.getInstance().prereadMode = false;
        dialog.dismiss();
    }
}
