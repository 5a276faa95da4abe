/*
 * Temporary WebViewClient that captures the next URL the WebView would navigate to instead of
 * loading it. The URL is put under "url" in resultMessage's data and sent, and the view's regular
 * client is put back, so only the first navigation is captured.
 */
package com.mx.garralia.multiplesdk;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 只要做到获得链接不要去访问，其余和默认的一样。
 */
final class UrlResultWebClient extends WebViewClient {
	final MxWebClientView clientView;
	final Message resultMessage;
	UrlResultWebClient(MxWebClientView clientView, Message resultMessage) {
		this.clientView = clientView;
		this.resultMessage = resultMessage;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		Bundle data = new Bundle();
			data.putString("url", url);
		resultMessage.setData(data);
		resultMessage.sendToTarget();
		// Restoring mWebViewClient makes this client handle only one override, so resultMessage is
		// sent once.
		view.setWebViewClient(clientView.mWebViewClient);
		// Returning true stops the WebView from loading the captured URL.
		return true;
	}
}
