/*
 * Keeps every link inside the fullscreen activity's web view. Each requested url shows the loading
 * view and loads in that web view, and returning true tells WebView the host has handled it.
 */
package com.mx.garralia.navigation;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.garralia.util.DebugLog;

final class FullscreenWebViewClient extends WebViewClient {
	final MxFullscreenWebviewActivity activity;

	FullscreenWebViewClient(MxFullscreenWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		String message = new StringBuilder().append("override url = ").append(url)
				.toString();
		DebugLog.d();
		this.activity.loadingView.setVisibility(View.VISIBLE);
		this.activity.webView.loadUrl(url);
		return true;
	}
}
