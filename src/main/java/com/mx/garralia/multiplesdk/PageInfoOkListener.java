/*
 * OK button handler for the page info dialog. It clears the view's dialog reference and, if page
 * info was shown for an SSL error, returns to the SSL error dialog with the stored WebView,
 * handler and error before dismissing.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class PageInfoOkListener implements DialogInterface.OnClickListener {
	private final MxWebClientView clientView;
	private final boolean hasSslError;

	PageInfoOkListener(MxWebClientView mxWebClientView, boolean hasSslError) {
		clientView = mxWebClientView;
		this.hasSslError = hasSslError;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		clientView.mPageInfoDialog = null;
		if (hasSslError) {
			clientView.showSSLCertificateOnError(clientView.mSSLCertificateOnErrorView,
					clientView.mSSLCertificateOnErrorHandler, clientView.mSSLCertificateOnErrorError);
		}
		dialog.dismiss();
	}
}
