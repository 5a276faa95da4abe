/*
 * Turns a plain View click on the dialog's neutral button into a DialogInterface callback, tagged
 * with BUTTON_NEUTRAL.
 */
package com.mx.garralia.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

final class AlertDialogNeutralListener implements View.OnClickListener {

	final MxAlertDialog.Builder builder;
	final Dialog dialog;

	AlertDialogNeutralListener(MxAlertDialog.Builder builder, Dialog dialog) {
		this.builder = builder;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The listener is read from the builder at click time, not at construction, so it must be
		// set before the button is tapped.
		builder.neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
	}

}
