/*
 * Runs on the UI thread after FetchUrlThread finishes. It hides the loading view, then either
 * shows retry when no content arrived, or installs ContentJsObject as rssRead and reloads the page
 * so it can read the content.
 */
package com.mx.garralia.navigation.reader;

import android.view.View;

final class FetchFinishedRunnable implements Runnable
{

	FetchFinishedRunnable(FetchUrlThread fetchurlthread)
	{
	    super();
	    fetchThread = fetchurlthread;
	}

	@Override
	public final void run()
	{
		fetchThread.pageView.loadingView.setVisibility(View.GONE);
		
		if(fetchThread.pushView.content == null)
		{
		    fetchThread.pageView.retryView.setVisibility(View.VISIBLE);			
		}
		else
		{
			fetchThread.pushView.webView.addJavascriptInterface(new ContentJsObject(this), "rssRead");
			fetchThread.pushView.webView.reload();
		}
	}

	final FetchUrlThread fetchThread;
}
