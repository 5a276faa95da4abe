/*
 * Dialog button handler that navigates the client view back and then dismisses the dialog,
 * whichever button index it receives.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;

final class GoBackClickListener implements DialogInterface.OnClickListener {
	private final MxWebClientView clientView;

	GoBackClickListener(MxWebClientView mxWebClientView) {
		clientView = mxWebClientView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		clientView.goBack();
		dialog.dismiss();
	}
}
