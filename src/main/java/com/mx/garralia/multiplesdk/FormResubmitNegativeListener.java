package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class FormResubmitNegativeListener implements DialogInterface.OnClickListener {
	final MxWebViewClient clientHandler;
	FormResubmitNegativeListener(MxWebViewClient webViewClient) {
		this.clientHandler = webViewClient;
	}
					
	public final void onClick(DialogInterface dialog, int which) {
		if (clientHandler.pendingResubmit != null) {
			clientHandler.pendingResubmit.sendToTarget();
			clientHandler.pendingResubmit = clientHandler.pendingDontResubmit = null;
		}
		dialog.dismiss();
	}
}
