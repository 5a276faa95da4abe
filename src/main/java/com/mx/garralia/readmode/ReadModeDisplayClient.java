/*
 * Handles the display WebView's page events. Each navigation it is asked about goes to
 * NetworkUtils.openUrl instead of loading in read mode. Page start and finish apply night mode and
 * the saved font size, and they add the first page.
 */
package com.mx.garralia.readmode;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.cyvonor.JsInterface;

final class ReadModeDisplayClient extends WebViewClient {

	final ReadModeClientView clientView;
	
	ReadModeDisplayClient(ReadModeClientView clientView) {
		super();
		this.clientView = clientView;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		NetworkUtils.openUrl(url, true, clientView.getActivity());
		// Returning true keeps the read page in place.
		return true;
	}
		
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		clientView.activity.useCustomizedFontSize();
		// Adds the first page with mPageNum, then advances the counter for showNextPage.
		String js = "javascript:addPage('" + clientView.activity.mPageNum++ + "')";
		view.loadUrl(js);
		// Scrolling and pulling are held off until this point; the cover is hidden one second
		// later.
		clientView.activity.mPullToRefreshWebView.setScrollingEnabled(true);
		clientView.activity.hideCoverLayer();
		if (BrowserPreferences.getInstance().nightMode) {
			clientView.activity.changeDisplayWebViewColorMode(true);
		}
		view.requestFocus();
		view.requestFocusFromTouch();
	}
	
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Runs the "readnight" script on every page start, before the night colors are reapplied.
		JsInterface.getInstance().runJsCodeWithName(view, "readnight");
		if (BrowserPreferences.getInstance().nightMode) {
			clientView.activity.changeUIColorMode();
			clientView.activity.changeDisplayWebViewColorMode(true);
		}
	}
}
