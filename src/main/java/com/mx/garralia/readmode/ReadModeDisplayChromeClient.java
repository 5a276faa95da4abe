/*
 * Forwards each load progress report of the display web view, a value from 0 to 100 as WebView
 * reports it, to the read mode activity through the client view it was built with.
 */
package com.mx.garralia.readmode;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of the display web view: its load progress drives the top progress bar, which
 * hides once the reading page has loaded.
 */
final class ReadModeDisplayChromeClient extends WebChromeClient {

	final ReadModeClientView clientView;

	ReadModeDisplayChromeClient(ReadModeClientView clientView) {
		this.clientView = clientView;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// The base handling runs first, and the activity receives only the number.
		clientView.activity.notifyUpdateProgress(newProgress);
	}
}
