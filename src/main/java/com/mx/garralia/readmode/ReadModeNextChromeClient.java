/*
 * Forwards the hidden next-page WebView's load progress to the top bar, but only while the user is
 * waiting in the refreshing state, so background preloads show no progress.
 */
package com.mx.garralia.readmode;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ReadModeNextChromeClient extends WebChromeClient {

	final ReadModeActivity activity;
	
	ReadModeNextChromeClient(ReadModeActivity readModeActivity) {
		activity = readModeActivity;
	}
		
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (activity.mPullToRefreshWebView.isRefreshing())
			activity.notifyUpdateProgress(newProgress);
	}
}
