/*
 * Handles confirmation of a download-name dialog. An empty name leaves the dialog up with an error
 * on the text field. On API 14 and later, a "data:image" URL is decoded straight into the download
 * directory and recorded as a download row. Every other case starts a background download of
 * downloadUrl under the typed name.
 */
package com.mx.garralia.multiplesdk;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mx.garralia.AppConfig;
import com.mx.garralia.BrowserDialogs;
import com.mx.garralia.R;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.webutil.FileScanHelper;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.util.ReflectUtils;
import com.mx.garralia.util.ReflectionException;

import java.io.File;

final class DownloadNameConfirmListener implements DialogInterface.OnClickListener {
	final MxWebClientView clientView;
	final EditText nameEditText;
	final String downloadUrl, mimeType, dataUrl;
	final CheckBox checkBox;

	DownloadNameConfirmListener(MxWebClientView clientView, EditText nameEditText, String dataUrl, String downloadUrl, String mimeType, CheckBox checkBox) {
		this.clientView = clientView;
		this.nameEditText = nameEditText;
		this.dataUrl = dataUrl;
		this.downloadUrl = downloadUrl;
		this.mimeType = mimeType;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final String fileName = nameEditText.getText().toString();
		if (TextUtils.isEmpty(fileName)) {
			// show error message.
			try {
				nameEditText.setError(clientView.getContext().getString(R.string.name_should_not_empty));
				// Writes false to the superclass "mShowing" field and does not call dismiss, so
				// the dialog stays up for the user to correct the name.
				ReflectUtils.setFieldValue(dialog.getClass().getSuperclass(), dialog, "mShowing", false);
			} catch (ReflectionException ex) {
				ex.printStackTrace();
			}
		} else {
			try {
				// Sets "mShowing" back to true before this branch dismisses the dialog at its end.
				ReflectUtils.setFieldValue(dialog.getClass().getSuperclass(), dialog, "mShowing", true);
			} catch (ReflectionException ex) {
				ex.printStackTrace();
			}
			
			if (AppConfig.sdkVersion >= 14 && dataUrl.startsWith("data:image")) {
				// The typed name is appended to downloadDir as it is, with no separator added.
				String fileSavePath = AppConfig.downloadDir + fileName;
				String filePath = NetworkUtils.saveDataUrl(dataUrl, fileSavePath);
				// The returned path is checked on disk. If no file exists there, an info dialog is
				// shown and no row is recorded.
				File file = new File(filePath);
				if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put("uri", "");
					values.put("cookiedata", "");
					values.put("useragent", "");
					values.put("description", file.getName());
					values.put("title", file.getName());
					values.put("notificationpackage",
							clientView.getContext().getPackageName());
					values.put("notificationclass",
							DownloadActivity.class.getCanonicalName());
					values.put("visibility",
							0);
					// The MIME type is looked up from the text after the last dot. For a name with
					// no dot, lastIndexOf gives -1, so substring(0) uses the whole name, e.g.
					// "photo" is looked up as the extension "photo".
					values.put(
							"mimetype",
							MimeTypeMap.getSingleton()
									.getMimeTypeFromExtension(
											file.getName().substring(
													file.getName().lastIndexOf(
															'.') + 1)));
					values.put("hint", file.getName());
					values.put("type", "data_image_download");
					values.put("_data", filePath);
					values.put("status", 200);
					// Both byte counts use the length of the data URL string, not the size of the
					// saved file.
					values.put("current_bytes", dataUrl.length());
					values.put("total_bytes", dataUrl.length());
					DownloadHelper.insertDownloadRow(clientView.getActivity(), values);

					FileScanHelper.scanFile(clientView.getContext(), filePath);
				} else {
					BrowserDialogs.getInstance().showInfoDialog(clientView.getActivity());
				}
			} else {
				// The checkbox state is passed as the last argument of the background download.
				DownloadHelper.startDownloadInBackground(
						clientView.getActivity(), downloadUrl, null, fileName, null, checkBox.isChecked());
			}
			// Reached after both the data-URL path and the background-download path, but never for
			// an empty name.
			dialog.dismiss();
		}
	}
}
