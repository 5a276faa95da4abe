/*
 * Proceed button of the SSL warning dialog. It tells the SslErrorHandler to continue loading
 * despite the certificate errors, then dismisses the dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class SslProceedClickListener implements DialogInterface.OnClickListener {
	final MxWebViewClient clientHandler;
	final SslErrorHandler errorHandler;

	SslProceedClickListener(MxWebViewClient webViewClient, SslErrorHandler errorHandler) {
		this.clientHandler = webViewClient;
		this.errorHandler = errorHandler;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		errorHandler.proceed();
		dialog.dismiss();
	}
}
