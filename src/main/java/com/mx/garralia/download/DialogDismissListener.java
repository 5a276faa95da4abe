/*
 * Closes a dialog from a button: the showing flag is forced back to true through reflection, the
 * optional callback runs, then dismiss() is called; a reflection failure is only printed and the
 * steps go on.
 */
package com.mx.garralia.download;

import android.content.DialogInterface;

import com.mx.garralia.util.ReflectUtils;
import com.mx.garralia.util.ReflectionException;

final class DialogDismissListener implements DialogInterface.OnClickListener {
	final Runnable runnable;

	DialogDismissListener(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Restores the dialog's private "mShowing" flag so that dismiss() closes it.
		try {
			ReflectUtils.setFieldValue(dialog.getClass().getSuperclass(), dialog, "mShowing", true);
		}catch(ReflectionException e) {
			e.printStackTrace();
		}

		if(runnable != null) {
			runnable.run();
		}

		dialog.dismiss();
	}
}
