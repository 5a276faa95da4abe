/*
 * Downloads one page of recommendations and keeps a cache file in step with it. If a cache exists,
 * a non-empty download is parsed and written back only when its MD5 differs from the cached
 * text's, and an empty download is ignored. If there is no cache, an empty download sends
 * MSG_LOAD_EMPTY, and a non-empty one is parsed and then saved if parsing succeeds.
 */
package com.mx.garralia.navigation;

import android.text.TextUtils;

import com.mx.garralia.webutil.FileDownloader;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.FileUtils;
import com.mx.garralia.util.HashUtils;

import java.io.File;

final class RecommendFetchTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	final File defaultFile;
	final int page;
	
	RecommendFetchTask(QuickDialRecommendFragment quickdialrecommendfragment, int page, File defaultFile)
	{
		super();
		fragment = quickdialrecommendfragment;
		this.page = page;
		this.defaultFile = defaultFile;
	}
	
	@Override
	public final void run()
	{
		// buildRequestUrl fills the template's placeholders, including the page number.
		String s = QuickDialRecommendFragment.buildRequestUrl("http://apps.example/webapp/getapp.php?os=Android&dev=%dev%&apl=%apl%&country=%country%&lang=%lan%&nav=1&page=%page%", page);
		
		String s1 = FileDownloader.downloadString(s);
		String s5 = (new StringBuilder()).append("sendReloadMessage load from web requestUrl=").append(s).append(";defaultFile=").append(defaultFile).toString();
		DebugLog.log();
		if (defaultFile.exists())
		{
			if (!TextUtils.isEmpty(s1))
			{
				String s2 = FileUtils.readString(defaultFile);
				String s3 = HashUtils.md5(s1.getBytes());
				String s4 = HashUtils.md5(s2.getBytes());
				String s6 = (new StringBuilder()).append("fetchRemoteData destFile exists localmd5 =").append(s3).append(";remoteMd5=").append(s4).toString();
				DebugLog.log();
				// Equal hashes mean the download matches the cache, so nothing is parsed or
				// written.
				if (!s3.equals(s4))
				{
					DebugLog.log();
					// The cache is rewritten only when parseContent reports success, so a response
					// that fails to parse never replaces it.
					if (fragment.parseContent(s1))
					{
						FileUtils.writeString(s1, defaultFile);
					}
				}
			}
		} else
		{
			if (TextUtils.isEmpty(s1))
			{
				fragment.handler.sendEmptyMessage(fragment.MSG_LOAD_EMPTY);
			} else
			{
				DebugLog.log();
				if (fragment.parseContent(s1))
				{
					FileUtils.writeString(s1, defaultFile);
				}
			}
		}
	}
}
