/*
 * Handles the login button of the two-line dialog. It restarts MxBrowserActivity with the
 * "com.mx.garralia.cloud.usnd" action, carrying the login data built from the target string under
 * the "usnd" extra. Because of the clear-top flag, an instance already in the task is reused and
 * the activities above it are finished. The dialog is then dismissed.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.mx.garralia.cloud.CloudPreferences;

final class OpenCloudClickListener implements DialogInterface.OnClickListener {
    final BrowserDialogs dialogs;
    final String target;
    final Activity activity;

    OpenCloudClickListener(BrowserDialogs dialogs, String target, Activity activity) {
        this.dialogs = dialogs;
        this.target = target;
        this.activity = activity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("com.mx.garralia.cloud.usnd");
        intent.putExtra("usnd", CloudPreferences.buildLoginData(this.target));
        intent.setClass(this.activity, MxBrowserActivity.class);
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);
        dialog.dismiss();
    }
}
