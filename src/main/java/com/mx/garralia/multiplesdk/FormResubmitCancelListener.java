/*
 * Runs when the form resubmission dialog is cancelled. It sends the stored dont-resubmit message
 * and clears both pending messages on the owning MxWebViewClient, so the next onFormResubmission
 * can open a new dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class FormResubmitCancelListener implements DialogInterface.OnCancelListener {
	final MxWebViewClient clientHandler;
	FormResubmitCancelListener(MxWebViewClient webViewClient) {
		clientHandler = webViewClient;
	}
					
	public final void onCancel(DialogInterface dialog) {
		if (clientHandler.pendingDontResubmit != null) {
			clientHandler.pendingDontResubmit.sendToTarget();
			clientHandler.pendingDontResubmit = clientHandler.pendingResubmit = null;
		}
	}
}
