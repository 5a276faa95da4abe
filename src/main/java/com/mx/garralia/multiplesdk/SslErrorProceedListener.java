/*
 * Proceed handler for the SSL error dialog. It clears the view's stored error dialog, WebView,
 * handler and error. It then forwards the captured WebView, handler and error to the view's
 * mWebViewClient.onReceivedSslError and dismisses the dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

final class SslErrorProceedListener implements DialogInterface.OnClickListener {
	private final MxWebClientView clientView;
	private final WebView webView;
	private final SslErrorHandler errorHandler;
	private final SslError sslError;

	SslErrorProceedListener(MxWebClientView mxWebClientView, WebView view, SslErrorHandler errorHandler,
			SslError error) {
		clientView = mxWebClientView;
		webView = view;
		this.errorHandler = errorHandler;
		sslError = error;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		// This listener keeps its own copies in final fields, so clearing the view's fields first
		// does not lose the values passed on below.
		clientView.mSSLCertificateOnErrorDialog = null;
		clientView.mSSLCertificateOnErrorView = null;
		clientView.mSSLCertificateOnErrorHandler = null;
		clientView.mSSLCertificateOnErrorError = null;
		clientView.mWebViewClient.onReceivedSslError(webView, errorHandler, sslError);
		dialog.dismiss();
	}
}
