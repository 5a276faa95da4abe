/*
 * Negative button of the form resubmission dialog. It sends the pending dont-resubmit message,
 * clears both pending messages on the MxWebViewClient, then dismisses the dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class FormResubmitNegativeListener implements DialogInterface.OnClickListener {
	final MxWebViewClient clientHandler;
	FormResubmitNegativeListener(MxWebViewClient webViewClient) {
		this.clientHandler = webViewClient;
	}
					
	public final void onClick(DialogInterface dialog, int which) {
		// The null check stops a message from being sent again after another listener has already
		// cleared the pair.
		if (clientHandler.pendingDontResubmit != null) {
			clientHandler.pendingDontResubmit.sendToTarget();
			clientHandler.pendingDontResubmit = clientHandler.pendingResubmit = null;
		}
		dialog.dismiss();
	}
}
