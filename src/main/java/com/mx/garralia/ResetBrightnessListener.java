/*
 * Serves the second button of the brightness dialog. It applies the brightness stored in
 * BrowserPreferences to the window again, which undoes whatever the seek bar previewed while it
 * was dragged. The stored preference is only read, never changed, and the dialog is then
 * dismissed.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.DialogInterface;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.NetworkUtils;

final class ResetBrightnessListener implements DialogInterface.OnClickListener {
    final BrowserDialogs dialogs;
    final Activity activity;

    ResetBrightnessListener(BrowserDialogs dialogs, Activity activity) {
        this.dialogs = dialogs;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        NetworkUtils.setBrightness(BrowserPreferences.getInstance().getBrightness(), this.activity.getWindow());
        dialog.dismiss();
    }
}
