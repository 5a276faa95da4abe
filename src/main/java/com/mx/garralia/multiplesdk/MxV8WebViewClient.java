/*
 * Adds per-URL user agent switching and automatic next-page script runs to the base WebViewClient.
 * Before each URL override decision, it resolves a user agent for the target URL, sets it on the
 * WebView, then defers to the base class. After a page finishes, it runs the "nextpage" script
 * unless next-page detection is limited and not forced.
 */
package com.mx.garralia.multiplesdk;

import android.webkit.WebView;

import com.mx.garralia.UserAgentManager;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.cyvonor.JsInterface;
import com.mx.garralia.util.DebugLog;

final class MxV8WebViewClient extends MxWebViewClient {
	final MxWebClientViewV8 clientView2;
	MxV8WebViewClient(MxWebClientViewV8 clientView) {
		super(clientView);
		this.clientView2 = clientView;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// When the user has overridden the agent, defUa stays null and resolveUa gets null as the
		// default.
		String defUa = null;
		if (!BrowserPreferences.getInstance().isUserAgentOverridden()) {
			defUa = view.getSettings().getUserAgentString();
		}
		String message = "shouldOverrideUrlLoading defUa = " + defUa;
		DebugLog.debug();

		String ua = UserAgentManager.getInstance().resolveUa(url, defUa);
		UserAgentManager.getInstance().setWebViewUa(view, ua);

		return super.shouldOverrideUrlLoading(view, url);
	}
	
	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		String message = "onPageFinished: MxFroyoWebClientView.this :"
				+ url;
		DebugLog.debug();
		// The script runs when limiting is off, or when forcing is on. With limited true and
		// forced false it is skipped.
		if (!BrowserPreferences.getInstance().nextPageLimited
				|| BrowserPreferences.getInstance().nextPageForced) {
			JsInterface.getInstance().runJsCodeWithName(
					view, "nextpage");

		}
	}
	
}
