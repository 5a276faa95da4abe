/*
 * Cancel handler for the page info dialog. It clears the view's dialog reference. When the dialog
 * was opened for a certificate error, it reopens the SSL error dialog with the WebView, handler
 * and error the client view still holds.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoCancelListener implements DialogInterface.OnCancelListener {
	private final MxWebClientView clientView;
	private final boolean hasSslError;

	PageInfoCancelListener(MxWebClientView mxWebClientView, boolean hasSslError) {
		clientView = mxWebClientView;
		this.hasSslError = hasSslError;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		clientView.mPageInfoDialog = null;
		if (hasSslError) {
			clientView.showSSLCertificateOnError(clientView.mSSLCertificateOnErrorView,
					clientView.mSSLCertificateOnErrorHandler, clientView.mSSLCertificateOnErrorError);
		}
		dialog.dismiss();
	}
}
