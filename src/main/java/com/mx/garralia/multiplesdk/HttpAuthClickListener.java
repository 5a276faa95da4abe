/*
 * Confirm handler for an HTTP authentication dialog. It reads the typed username and password and
 * stores them for the host and realm on the client's WebView. It passes them to the waiting
 * HttpAuthHandler, then clears the view's auth dialog state and dismisses the dialog.
 */
package com.mx.garralia.multiplesdk;

import android.content.DialogInterface;
import android.webkit.HttpAuthHandler;
import android.widget.EditText;

final class HttpAuthClickListener implements DialogInterface.OnClickListener {
	private final MxWebClientView clientView;
	private final EditText usernameInput;
	private final EditText passwordInput;
	private final String host;
	private final String realm;
	private final HttpAuthHandler authHandler;

	HttpAuthClickListener(MxWebClientView mxWebClientView, EditText usernameInput, EditText passwordInput, String host,
			String realm, HttpAuthHandler handler) {
		clientView = mxWebClientView;
		this.usernameInput = usernameInput;
		this.passwordInput = passwordInput;
		this.host = host;
		this.realm = realm;
		authHandler = handler;
	}

	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
		String username = usernameInput.getText().toString();
		String password = passwordInput.getText().toString();
		// Without a WebView the credentials are not stored, but the pending request still proceeds
		// with them.
		if (clientView.mWv != null) {
			clientView.mWv.setHttpAuthUsernamePassword(host, realm, username, password);
		}
		authHandler.proceed(username, password);
		// Clearing these three fields leaves the view holding no handler for a request that has
		// already been answered.
		clientView.mHttpAuthDialog = null;
		clientView.mHttpAuthHandler = null;
		clientView.mHttpAuthDialogTitle = null;
		dialog.dismiss();
	}
}
