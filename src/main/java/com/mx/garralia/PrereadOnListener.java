/*
 * Confirm handler that turns preread mode on in both the stored and the in-memory preferences. It
 * applies the webview load mode unless the webview_load_mode flag is already set, and records a
 * statistics event. It then passes the position and text from construction to the callback and
 * runs it.
 */
package com.mx.garralia;

import android.content.DialogInterface;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.StatisticsManager2;

final class PrereadOnListener implements DialogInterface.OnClickListener
{
    final boolean enabled;
    final int position;
    final String text;
    final ActionCallback callback;
    final BrowserDialogs owner;

    PrereadOnListener(BrowserDialogs owner, ActionCallback callback, int position, String text)
    {
        this.owner = owner;
        // Always set to true by the constructor, so the callback runs on every click.
        this.enabled = true;
        this.callback = callback;
        this.position = position;
        this.text = text;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        BrowserPreferences.getInstance().putBoolean("preread_mode", true);
        BrowserPreferences.getInstance().prereadMode = true;
        BrowserPreferences prefs = BrowserPreferences.getInstance();
        BrowserPreferences.getInstance();
        // The empty if branch means applyWebviewLoadMode is called only when webview_load_mode
        // reads false, which includes when it is unset.
        if(prefs.getBoolean("webview_load_mode", false));
        else
            BrowserPreferences.getInstance().applyWebviewLoadMode();
        StatisticsManager2.getInstance().record(18, 1);
        if(enabled)
        {
        	// Index and text are written onto the callback just before execute, so execute sees
        	// this dialog's choice.
        	callback.index = position;
        	callback.text = text;
        	callback.execute();
        }
        dialog.dismiss();
    }
}
