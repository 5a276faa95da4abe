/*
 * Answers a page's geolocation request from the dialog built by createGeolocationDialog, where one
 * instance serves both buttons. The positive button (-1) grants the origin, the negative button
 * (-2) denies it, and both pass true as the retain flag so the decision is remembered. Any other
 * button only closes the dialog.
 */
package com.mx.garralia;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

final class GeolocationClickListener implements DialogInterface.OnClickListener {
    final BrowserDialogs dialogs;
    final GeolocationPermissions.Callback callback;
    final String origin;

    GeolocationClickListener(BrowserDialogs dialogs, GeolocationPermissions.Callback callback, String origin) {
        this.dialogs = dialogs;
        this.callback = callback;
        this.origin = origin;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        if (-1 == which) {
            this.callback.invoke(this.origin, true, true);
        } else if (-2 == which) {
            this.callback.invoke(this.origin, false, true);
        }
        // The dismissal runs for every button index, including ones that give no answer to the
        // callback.
        dialog.dismiss();
    }
}
