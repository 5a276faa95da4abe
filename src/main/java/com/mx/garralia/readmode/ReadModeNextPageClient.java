/*
 * When the hidden WebView finishes a page, records its URL and injects scripts in order:
 * readutils, then readmobile or readpc depending on the host, then readnext.
 */
package com.mx.garralia.readmode;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.garralia.webutil.FileDownloader;
import com.mx.cyvonor.JsInterface;
import com.mx.garralia.util.DebugLog;

import java.net.MalformedURLException;
import java.net.URL;

final class ReadModeNextPageClient extends WebViewClient {

	final ReadModeActivity activity;
	
	ReadModeNextPageClient(ReadModeActivity readModeActivity) {
		activity = readModeActivity;
	}
		
	@Override
	public final void onPageFinished(WebView webview, String url) {		
		// Uses the requested mNextPageUrl rather than the finished url argument.
		activity.mTempPageUrl = activity.mNextPageUrl;
		JsInterface.getInstance().runJsCodeWithName(webview, "readutils");
		try {
			// A malformed URL skips both site scripts, but readnext still runs.
			if (FileDownloader.isMobileHost(new URL(url).getHost()))
				JsInterface.getInstance().runJsCodeWithName(webview, "readmobile");
			else
				JsInterface.getInstance().runJsCodeWithName(webview, "readpc");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		JsInterface.getInstance().runJsCodeWithName(webview, "readnext");
		DebugLog.info();
	}
}
