/*
 * Cancel handler for the SSL error dialog. It clears the dialog and the stored WebView, handler
 * and error from the client view, so no pending error request stays held there. The handler is not
 * called.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslErrorCancelListener implements DialogInterface.OnCancelListener {
	private final MxWebClientView clientView;

	SslErrorCancelListener(MxWebClientView mxWebClientView) {
		clientView = mxWebClientView;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		clientView.mSSLCertificateOnErrorDialog = null;
		clientView.mSSLCertificateOnErrorView = null;
		clientView.mSSLCertificateOnErrorHandler = null;
		clientView.mSSLCertificateOnErrorError = null;
	}
}
