/*
 * Confirms the download dialog. With an empty name it marks the field with an error and clears the
 * dialog's showing flag so the click leaves it open. Otherwise it sets the flag back, queues the
 * download under the typed name with the upload box's state, runs the optional callback and
 * dismisses. Every other field is only carried from the dialog's construction into the download
 * call.
 */
package com.mx.garralia.download;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mx.garralia.R;
import com.mx.garralia.util.ReflectUtils;
import com.mx.garralia.util.ReflectionException;

final class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final EditText nameField;
	final Activity activity;
	final String url;
	final String userAgent;
	final String contentDisposition;
	final String mimeType;
	final long contentLength;
	final boolean showActivity;
	final int visibility;
	final String referer;
	final CheckBox checkBox;
	final Runnable runnable;

	DownloadConfirmListener(EditText nameField, Activity activity, String url, String userAgent, String contentDisposition, String mimeType, long contentLength, boolean showActivity, int visibility, String referer, CheckBox checkBox, Runnable runnable) {
		this.nameField = nameField;
		this.activity = activity;
		this.url = url;
		this.userAgent = userAgent;
		this.contentDisposition = contentDisposition;
		this.mimeType = mimeType;
		this.contentLength = contentLength;
		this.showActivity = showActivity;
		this.visibility = visibility;
		this.referer = referer;
		this.checkBox = checkBox;
		this.runnable = runnable;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String finalName = nameField.getText().toString();
		// Only a zero-length name counts as empty: a name of spaces passes and is used.
		if(TextUtils.isEmpty(finalName)) {
			// Clearing the private "mShowing" flag keeps the dialog open after the click.
			try {
				nameField.setError(activity.getString(R.string.download_filename_empty));
				ReflectUtils.setFieldValue(dialog.getClass().getSuperclass(), dialog, "mShowing", false);
			}catch(ReflectionException e) {
				e.printStackTrace();
			}
		}else {
			try {
				// An earlier empty click may have left the flag false, so it is set to true again
				// before dismiss().
				ReflectUtils.setFieldValue(dialog.getClass().getSuperclass(), dialog, "mShowing", true);
			}catch(ReflectionException e) {
				e.printStackTrace();
			}

			// The upload choice is read at click time and becomes operation 1 when checked, 0
			// otherwise.
			DownloadHelper.startDownloadWithFlags(activity, url, userAgent, contentDisposition, mimeType, contentLength, showActivity, finalName, visibility, referer, checkBox.isChecked());
			if(runnable != null) {
				runnable.run();
			}

			dialog.dismiss();
		}
	}
}
