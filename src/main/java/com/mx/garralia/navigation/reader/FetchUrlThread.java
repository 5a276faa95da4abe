/*
 * Downloads the activity's current URL on its own thread into pushView.content, then posts
 * FetchFinishedRunnable to the UI thread to show either the content or the retry view.
 */
package com.mx.garralia.navigation.reader;

import android.text.TextUtils;

import com.mx.garralia.webutil.HttpClient3;
import com.mx.garralia.util.DebugLog;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 获取url线程
 *
 */
final class FetchUrlThread extends Thread
{
    final RssNewsReaderActivity.ReaderForPushClientView pushView;
    final RssNewsReaderActivity activity;
    final ReaderPageView pageView;

	FetchUrlThread(RssNewsReaderActivity.ReaderForPushClientView readerforpushclientview,
            RssNewsReaderActivity readerpagerfragmentactivity, ReaderPageView readerpageview)
	{
	    super();
	    pushView = readerforpushclientview;
	    activity = readerpagerfragmentactivity;
	    pageView = readerpageview;
	}

    @Override
    public final void run()
    {
    	String url = pushView.activity.url;

        // With an empty URL nothing is fetched and no callback is posted, so the loading view
        // stays as it is.
        if (!TextUtils.isEmpty(url)) {
            String tag = (new StringBuilder("url=")).append(url).toString();
            DebugLog.debug();

            HttpClient3 httpClient = new HttpClient3();
            try {
				// The 3 is passed to HttpClient3.get unchanged. Any exception leaves content as it
				// was, and the callback treats a null content as failure.
				pushView.content = httpClient.get(url, 3);
				
			} catch (ClientProtocolException exception) {
				exception.printStackTrace();
			} catch (IOException exception) {
				exception.printStackTrace();
			}catch (Exception exception1) {
                exception1.printStackTrace();
            }

            String tag2 = (new StringBuilder("url=")).append(url).append(",b=").append(pushView.content).toString();
            DebugLog.debug();
            // The callback is posted after failures too, so the loading view is hidden either way.
            pushView.activity.runOnUiThread(new FetchFinishedRunnable(this));
        }
    }
    	        
}
