/*
 * Dialog button handler whose only action is to dismiss the dialog it was clicked in, whichever
 * button was pressed.
 */
package com.mx.garralia.account;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
	final AccountActivity activity;

	DismissDialogListener(AccountActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
