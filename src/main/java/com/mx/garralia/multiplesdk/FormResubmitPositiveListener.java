package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class FormResubmitPositiveListener implements DialogInterface.OnClickListener {
	final MxWebViewClient clientHandler;
	FormResubmitPositiveListener(MxWebViewClient webViewClient) {
		this.clientHandler = webViewClient;
	}
					
	public final void onClick(DialogInterface dialog, int which) {
		if (clientHandler.pendingDontResubmit != null) {
			clientHandler.pendingDontResubmit.sendToTarget();
			clientHandler.pendingResubmit = clientHandler.pendingDontResubmit = null;
		}
		dialog.dismiss();
	}
}
