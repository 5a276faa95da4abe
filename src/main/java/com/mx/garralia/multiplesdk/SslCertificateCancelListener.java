/*
 * Cancel handler for the certificate dialog. It clears the view's dialog reference and returns to
 * page info in its form without an SSL error.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslCertificateCancelListener implements DialogInterface.OnCancelListener {
	private final MxWebClientView clientView;

	SslCertificateCancelListener(MxWebClientView mxWebClientView) {
		clientView = mxWebClientView;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.clientView.mSSLCertificateDialog = null;
		this.clientView.showPageInfo(false);
	}
}
