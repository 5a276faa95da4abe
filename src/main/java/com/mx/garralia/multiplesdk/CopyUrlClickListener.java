/*
 * Click handler for a dialog button that copies the given URL to the system clipboard, shows a
 * "copied" toast through the client view, and dismisses the dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;

import com.mx.garralia.R;
import com.mx.garralia.widget.MxAlertDialog;

final class CopyUrlClickListener implements View.OnClickListener {
	private final MxWebClientView clientView;
	private final String url;
	private final MxAlertDialog dialog;

	CopyUrlClickListener(MxWebClientView mxWebClientView, String url, MxAlertDialog dialog) {
		clientView = mxWebClientView;
		this.url = url;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View arg0) {
		// The view's page info dialog reference is cleared first, so the view no longer holds the
		// dialog this click closes.
		clientView.mPageInfoDialog = null;
		ClipboardManager cm = (ClipboardManager) clientView.getContext().getSystemService(
				Context.CLIPBOARD_SERVICE);
		// This is the android.text ClipboardManager, which stores the URL as plain text.
		cm.setText(url);
		clientView.showToastMessage(clientView.getContext().getString(R.string.text_copied));
		dialog.dismiss();
	}
}
