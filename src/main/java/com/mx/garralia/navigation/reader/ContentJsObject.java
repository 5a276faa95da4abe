/*
 * Exposes the push view's downloaded page text to JavaScript as rssRead.getContent;
 * FetchFinishedRunnable installs it once a fetch has content.
 */
package com.mx.garralia.navigation.reader;

import android.webkit.JavascriptInterface;

final class ContentJsObject extends RssNewsReaderActivity.ReaderForPushClientView.JsObjRssReader
{

	ContentJsObject(FetchFinishedRunnable finsishRunnable)
	{
	    super(finsishRunnable.fetchThread.pushView);
		runnable = finsishRunnable;
	}
	
	@Override
	@JavascriptInterface
	public final String getContent()
	{
	    return runnable.fetchThread.pushView.content;
	}
	
	final FetchFinishedRunnable runnable;
}
