/*
 * Certificate button handler for the page info dialog. With an SSL error flagged, it returns to
 * the error dialog built from the view's stored error state. Otherwise it shows the page
 * certificate only when the WebView reports one, and it always dismisses the dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoCertificateListener implements DialogInterface.OnClickListener {
	private final MxWebClientView clientView;
	private final boolean hasSslError;

	PageInfoCertificateListener(MxWebClientView mxWebClientView, boolean hasSslError) {
		clientView = mxWebClientView;
		this.hasSslError = hasSslError;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		clientView.mPageInfoDialog = null;
		if (hasSslError) {
			clientView.showSSLCertificateOnError(clientView.mSSLCertificateOnErrorView,
					clientView.mSSLCertificateOnErrorHandler, clientView.mSSLCertificateOnErrorError);
		} else if (clientView.mWv.getCertificate() != null) {
			clientView.showSSLCertificate();
		}
		dialog.dismiss();
	}
}
