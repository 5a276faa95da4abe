/*
 * Positive button of the form resubmission dialog. It sends the pending resubmit message, clears
 * both pending messages so later requests are not refused, then dismisses the dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class FormResubmitPositiveListener implements DialogInterface.OnClickListener {
	final MxWebViewClient clientHandler;
	FormResubmitPositiveListener(MxWebViewClient webViewClient) {
		this.clientHandler = webViewClient;
	}
					
	public final void onClick(DialogInterface dialog, int which) {
		// Only pendingResubmit is checked and sent; the dont-resubmit message is cleared without
		// being sent.
		if (clientHandler.pendingResubmit != null) {
			clientHandler.pendingResubmit.sendToTarget();
			clientHandler.pendingDontResubmit = clientHandler.pendingResubmit = null;
		}
		dialog.dismiss();
	}
}
