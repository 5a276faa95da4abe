/*
 * Watches navigation in reader pages. Following a link is counted in statistics and leaves reader
 * mode. Each finished load re-themes the page and sends changeColorMode, 0 for night and 1 for
 * day.
 */
package com.mx.garralia.navigation.reader;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.ActivationTracker;
import com.mx.garralia.statistics.StatisticsManager2;

final class ReaderWebViewClient extends WebViewClient
{
	final BaseReaderClientView view;
	
	ReaderWebViewClient(BaseReaderClientView basereaderclientview)
	{
	    super();
		view = basereaderclientview;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView webview, String s)
	{
		StatisticsManager2.getInstance().recordEvent(21, 1);
		ActivationTracker.getInstance(view.getContext()).trackUrl(s);
		view.activity.setReaderMode(false);
		// Returning false lets the web view load the link itself.
		return false;
	}
	
	@Override
	public final void onPageFinished(WebView webview, String s)
	{
		super.onPageFinished(webview, s);
		RssNewsReaderActivity.applyPageTheme(webview);
		
		// Only local template loads (file: URLs) get addData, and only for the activity's current
		// page does reader mode follow the back history.
		if(s.startsWith("file"))
		{
			webview.loadUrl("javascript:addData()");
			if(view.activity.clientView.webView == webview)
			{
				view.activity.setReaderMode(!webview.canGoBack());
			}				
		}
		
		int mode = 0;				
		BrowserPreferences browserpreferences = BrowserPreferences.getInstance();
		
		if (!browserpreferences.nightMode)
		{
			mode = 1;				
		}

		webview.loadUrl((new StringBuilder("javascript:changeColorMode(")).append(mode).append(")").toString());
	}
}
