/*
 * Neutral button of the SSL warning dialog. It asks the owning view to show the certificate,
 * passing on the WebView, SslErrorHandler and SslError, then dismisses the dialog. This listener
 * itself neither proceeds nor cancels the handler.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

final class SslCertificateClickListener implements DialogInterface.OnClickListener {
	final MxWebViewClient clientHandler;
	final WebView webView;
	final SslErrorHandler errorHandler;
	final SslError sslError;

	SslCertificateClickListener(MxWebViewClient clientHandler, WebView webView, SslErrorHandler errorHandler, SslError sslError) {
		this.clientHandler = clientHandler;
		this.webView = webView;
		this.errorHandler = errorHandler;
		this.sslError = sslError;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		clientHandler.clientView.showSSLCertificateOnError(webView, errorHandler, sslError);
		dialog.dismiss();
	}
}
