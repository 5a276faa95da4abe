/*
 * Negative button of the HTTP authentication dialog. It cancels the request and clears the view's
 * stored dialog, handler and title, then dismisses the dialog; this is the same cleanup as the
 * cancel listener, plus the dismiss.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;

final class HttpAuthNegativeListener implements DialogInterface.OnClickListener {
	final MxWebClientView clientView;
	final HttpAuthHandler httpAuthHandler;
	HttpAuthNegativeListener(MxWebClientView clientView,HttpAuthHandler httpAuthHandler) {
		this.clientView = clientView;
		this.httpAuthHandler = httpAuthHandler;
	}
				
	public final void onClick(DialogInterface dialog, int which) {
		httpAuthHandler.cancel();
					
		clientView.mHttpAuthDialog = null;
		clientView.mHttpAuthHandler = null;
		clientView.mHttpAuthDialogTitle = null;
		dialog.dismiss();
	}
}
