/*
 * Turns a plain View click on the dialog's negative button into a DialogInterface callback, tagged
 * with BUTTON_NEGATIVE.
 */
package com.mx.garralia.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class AlertDialogNegativeListener implements View.OnClickListener {
	final MxAlertDialog.Builder builder;
	final Dialog dialog;

	AlertDialogNegativeListener(MxAlertDialog.Builder builder, Dialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The listener is read from the builder at click time, not at construction, so it must be
		// set before the button is tapped.
		builder.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}

}
