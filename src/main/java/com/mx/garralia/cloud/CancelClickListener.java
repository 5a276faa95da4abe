/*
 * Holds no state: any button it is set on just dismisses its dialog.
 */
package com.mx.garralia.cloud;

import android.content.DialogInterface;

/**
 * The "no" button of CloudTransferHelper's transfer dialog: closes the dialog.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

    CancelClickListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
