/*
 * Cancels the pending SSL request when the SSL warning dialog is cancelled, for example with the
 * back key, so a dialog closed that way still settles the request.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslErrorCancelListener2 implements DialogInterface.OnCancelListener {
	final MxWebViewClient clientHandler;
	final SslErrorHandler errorHandler;

	SslErrorCancelListener2(MxWebViewClient webViewClient, SslErrorHandler errorHandler) {
		this.clientHandler = webViewClient;
		this.errorHandler = errorHandler;
	}
	
	public final void onCancel(DialogInterface dialog) {
		errorHandler.cancel();
	}
}
