/*
 * Choice handler for a download dialog. Item 0 starts a download through the client view with the
 * stored request details. Item 1 hands the URL and MIME type to another app through an ACTION_VIEW
 * intent. Both paths then navigate the client view back.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DownloadChoiceListener implements DialogInterface.OnClickListener {
	private final MxWebClientView clientView;
	private final String url;
	private final String userAgent;
	private final String contentDisposition;
	private final String mimeType;
	private final long contentLength;

	DownloadChoiceListener(MxWebClientView mxWebClientView, String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		clientView = mxWebClientView;
		this.url = url;
		this.userAgent = userAgent;
		this.contentDisposition = contentDisposition;
		mimeType = mimetype;
		this.contentLength = contentLength;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog is dismissed for every choice, so an index other than 0 or 1 only closes it.
		dialog.dismiss();
		switch (which) {
		case 0:
			clientView.downloadStart(url, userAgent, contentDisposition, mimeType, contentLength);
			clientView.goBack();
			break;
		case 1:
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setDataAndType(Uri.parse(url), mimeType);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			clientView.getActivity().startActivity(intent);
			clientView.goBack();
			break;
		}
	}
}
