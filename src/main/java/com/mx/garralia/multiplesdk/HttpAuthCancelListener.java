/*
 * Runs when the HTTP authentication dialog is cancelled. It cancels the pending request through
 * its HttpAuthHandler and clears the dialog, handler and title that MxWebClientView keeps for it.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class HttpAuthCancelListener implements DialogInterface.OnCancelListener {
	final MxWebClientView clientView;
	final HttpAuthHandler httpAuthHandler;
	HttpAuthCancelListener(MxWebClientView clientView, HttpAuthHandler httpAuthHandler) {
		this.clientView = clientView;
		this.httpAuthHandler = httpAuthHandler;
	}
				
	public final void onCancel(DialogInterface dialog) {
		httpAuthHandler.cancel();
		clientView.mHttpAuthDialog = null;
		clientView.mHttpAuthHandler = null;
		clientView.mHttpAuthDialogTitle = null;
	}
}
