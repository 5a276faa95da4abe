package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class FormResubmitCancelListener implements DialogInterface.OnCancelListener {
	final MxWebViewClient clientHandler;
	FormResubmitCancelListener(MxWebViewClient webViewClient) {
		clientHandler = webViewClient;
	}
					
	public final void onCancel(DialogInterface dialog) {
		if (clientHandler.pendingResubmit != null) {
			clientHandler.pendingResubmit.sendToTarget();
			clientHandler.pendingResubmit = clientHandler.pendingDontResubmit = null;
		}
	}
}
