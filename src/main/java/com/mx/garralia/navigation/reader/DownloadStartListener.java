/*
 * Hands any download that a reader page starts to DownloadHelper under the NewsReader label. It
 * passes the URL, user agent, MIME type and length, then switches the activity into reader mode.
 */
package com.mx.garralia.navigation.reader;

import android.webkit.DownloadListener;

import com.mx.garralia.download.DownloadHelper;

final class DownloadStartListener implements DownloadListener
{
	final BaseReaderClientView view;
	
	DownloadStartListener(BaseReaderClientView basereaderclientview)
	{
		super();
		view = basereaderclientview;
	}
	
	@Override
	public final void onDownloadStart(String s, String s1, String s2, String s3, long l)
	{
		DownloadHelper.enqueueDownload(view.getActivity(), s, s1, "NewsReader", s3, l);
		view.activity.setReaderMode(true);
	}
}
