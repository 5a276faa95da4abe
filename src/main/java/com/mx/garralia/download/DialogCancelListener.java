/*
 * Runs the optional callback when the dialog is cancelled rather than closed by a button; a null
 * callback is skipped.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Runnable runnable;

	DialogCancelListener(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		if(runnable != null) {
			runnable.run();
		}
	}
}
