package com.mx.garralia.navigation.reader;

final class ContentJsObject extends RssNewsReaderActivity$ReaderForPushClientView$JsObjRssReader
{

	ContentJsObject(FetchFinishedRunnable finsishRunnable)
	{
	    super(finsishRunnable.fetchThread.pushView);
		runnable = finsishRunnable;
	}
	
	@Override
	public final String getContent()
	{
	    return runnable.fetchThread.pushView.content;
	}
	
	final FetchFinishedRunnable runnable;
}
