/*
 * Toggles one recommended site in quick dial. A URL already present is deleted; otherwise it is
 * added with the icon bitmap decoded from the file the fragment keeps for iconUrl. Either way the
 * quick dial manager is marked modified, and the fragment's handler receives MSG_DELETE_DONE or
 * MSG_ADD_DONE so RecommendHandler shows the toast on its thread.
 */
package com.mx.garralia.navigation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mx.garralia.statistics.AnalyticsTracker;
import com.mx.garralia.util.DebugLog;

final class RecommendAddTask implements Runnable {
	
	final String iconUrl;
	final QuickDialRecommendFragment fragment;
	final String title;
	final String url;
	
	RecommendAddTask(QuickDialRecommendFragment quickdialrecommendfragment, String url, String title, String iconUrl)
	{
		super();
		fragment = quickdialrecommendfragment;
		this.url = url;
		this.title = title;
		this.iconUrl = iconUrl;
	}
	
	@Override
	public final void run()
	{
		if (QuickDialDao.containsUrl(url))
		{
			QuickDialDao.deleteByUrl(url);
			fragment.handler.sendEmptyMessage(fragment.MSG_DELETE_DONE);
            AnalyticsTracker.getInstance().trackButtonPress((new StringBuilder()).append("QuickDialRecommendFragment_delete_").append(title).toString());
            QuickDialManager.getInstance();
            QuickDialManager.markModified();
		} else
		{
			String s = fragment.iconPath(iconUrl);
			// If the icon file is missing or cannot be decoded, decodeFile returns null and the
			// item is added with a null bitmap.
			Bitmap bitmap = BitmapFactory.decodeFile(s);
			long l = QuickDialDao.addQuickDialWithBitmap(title, url, iconUrl, bitmap);
            QuickDialManager.getInstance();
            QuickDialManager.markModified();
			String s1 = (new StringBuilder()).append("onItemClick result = ").append(l).append("iconPath=").append(s).toString();
			DebugLog.log();
			// This message is sent whatever row id l holds, so the added toast appears even when
			// the DAO returns a negative result.
			fragment.handler.sendEmptyMessage(fragment.MSG_ADD_DONE);
            AnalyticsTracker.getInstance().trackButtonPress((new StringBuilder()).append("QuickDialRecommendFragment_add_").append(title).toString());
		}
	}
}
