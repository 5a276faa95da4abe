/*
 * Works out whether a URL counts as added to quick dial and keeps that state in the fragment's
 * preferences, keyed by the MD5 of the URL bytes. It then posts the view and the resulting flag to
 * the fragment's handler as MSG_FAVORITE_TOGGLED, so the button image is swapped on the handler's
 * thread.
 */
package com.mx.garralia.navigation;

import android.os.Message;
import android.widget.ImageView;

import com.mx.garralia.util.HashUtils;

final class FavoriteToggleTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	final boolean isFavorited;
	final String url;
	final ImageView view;
	
	FavoriteToggleTask(QuickDialRecommendFragment quickdialrecommendfragment, String url, boolean isFavorited, ImageView imageview)
	{
		super();
		fragment = quickdialrecommendfragment;
		this.url = url;
		this.isFavorited = isFavorited;
		view = imageview;
	}
	
	@Override
	public final void run()
	{
		Message message = fragment.handler.obtainMessage(fragment.MSG_FAVORITE_TOGGLED);
		String s = HashUtils.md5(url.getBytes());
		boolean flag1 = fragment.preferences.getBoolean(s, false);
		// When isFavorited is true, the stored flag is inverted and saved: a stored false becomes
		// true, and a stored true becomes false.
		if (isFavorited)
		{
			boolean flag;
			if (!flag1)
			{
				flag = true;
			}
			else
			{
				flag = false;
			}
			fragment.preferences.edit().putBoolean(s, flag).commit();
			flag1 = flag;
		}
		else
		{
			// Otherwise the flag is only ever raised. If the quick dial table has the URL, true is
			// stored. If it does not, the value read from preferences is reported unchanged.
			if (QuickDialDao.containsUrl(url))
			{
				flag1 = true;
				fragment.preferences.edit().putBoolean(s, true).commit();
			}
		}
		// Order matters here: RecommendHandler reads index 0 as the ImageView and index 1 as the
		// Boolean.
		message.obj = (new Object[] {
				                view, Boolean.valueOf(flag1)
				            });
		fragment.handler.sendMessage(message);
	}

}
