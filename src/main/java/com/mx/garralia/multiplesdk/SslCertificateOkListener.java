/*
 * OK handler for the certificate dialog. It clears the view's dialog reference, reopens page info
 * without the SSL error flag, then dismisses this dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class SslCertificateOkListener implements DialogInterface.OnClickListener {
	private final MxWebClientView clientView;

	SslCertificateOkListener(MxWebClientView mxWebClientView) {
		clientView = mxWebClientView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		clientView.mSSLCertificateDialog = null;
		clientView.showPageInfo(false);
		dialog.dismiss();
	}
}
