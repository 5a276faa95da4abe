/*
 * Closes a dialog from a button after using reflection to write true to the "mShowing" field
 * declared in the dialog's superclass.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

import com.mx.garralia.util.ReflectUtils;
import com.mx.garralia.util.ReflectionException;

final class DialogShowingListener implements DialogInterface.OnClickListener {
	final MxWebClientView clientView;

	DialogShowingListener(MxWebClientView clientView) {
		this.clientView = clientView;
	}

	public final void onClick(DialogInterface dialog, int which) {
		try {
			// A failed reflective write is only printed, and the dialog is dismissed anyway.
			ReflectUtils.setFieldValue(dialog.getClass().getSuperclass(), dialog, "mShowing", true);
		} catch (ReflectionException e) {
			e.printStackTrace();
		}
		dialog.dismiss();
	}
}
