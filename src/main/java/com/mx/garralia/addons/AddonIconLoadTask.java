/*
 * Runs off the main thread and downloads each URL in order, storing every result in the adapter's
 * icon cache. It then posts the redraw to the main-thread handler, because list views must only be
 * touched on that thread.
 */
package com.mx.garralia.addons;

import android.graphics.drawable.Drawable;

import com.mx.garralia.webutil.NetworkUtils;

import java.util.ArrayList;

/**
 * Downloads the catalogue's add-on icons on the async queue into the adapter's icon cache (a
 * failed one is kept as null), then has the list redrawn (AdapterNotifyTask).
 */
final class AddonIconLoadTask implements Runnable
{
	final MxAddonsListClientView	view;
	final ArrayList<String>			urls;


	AddonIconLoadTask(MxAddonsListClientView pOwner, ArrayList<String> urls)
	{
		view = pOwner;
		this.urls = urls;
	}

	public final void run()
	{
		for (int i = 0; i < urls.size(); i++)
		{
			Drawable icon = NetworkUtils.loadDrawable(urls.get(i));
			view.adapter.putIcon(urls.get(i), icon);
		}
		view.handler.post(new AdapterNotifyTask(view));
	}
}
