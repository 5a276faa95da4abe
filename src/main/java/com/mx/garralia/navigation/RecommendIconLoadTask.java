/*
 * Loads a remote icon for url into the given image view by calling the fragment's static
 * loadRemoteIcon. Wrapping the call in a Runnable lets it be posted to another thread.
 */
package com.mx.garralia.navigation;

import android.widget.ImageView;

import com.mx.garralia.util.DebugLog;

final class RecommendIconLoadTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	final ImageView view;
	final String url;
	
	RecommendIconLoadTask(QuickDialRecommendFragment quickdialrecommendfragment, String url, ImageView imageview)
	{
		super();
		fragment = quickdialrecommendfragment;
		this.url = url;
		view = imageview;
	}
	
	@Override
	public final void run()
	{
		DebugLog.log();
		QuickDialRecommendFragment.loadRemoteIcon(fragment, url, view);
	}
}
