/*
 * Handles the confirm button of the sign-in prompt: it dismisses the dialog, then starts the
 * account screen from the stored activity.
 */
package com.mx.garralia.cloud;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The "yes" button of CloudTransferHelper's transfer dialog, which tells the user that cloud
 * transfers need a signed-in account: closes the dialog and opens the account screen.
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    ConfirmClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        // The screen is named by a class string in the activity's own package, so it is resolved
        // only at run time.
        intent.setClassName(activity, "com.mx.garralia.account.AccountActivity");
        activity.startActivity(intent);
    }
}
