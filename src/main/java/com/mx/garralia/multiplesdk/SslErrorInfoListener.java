/*
 * Info button handler for the SSL error dialog. It clears only the dialog reference and keeps the
 * stored error state, then opens page info with the error flag set.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslErrorInfoListener implements DialogInterface.OnClickListener {
	private final MxWebClientView clientView;

	SslErrorInfoListener(MxWebClientView mxWebClientView) {
		clientView = mxWebClientView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		clientView.mSSLCertificateOnErrorDialog = null;
		clientView.showPageInfo(true);
		dialog.dismiss();
	}
}
