/*
 * Downloads one remote icon to a local file and, only when the download reports success, asks the
 * owning recommendation fragment to load that file into the given image view.
 */
package com.mx.garralia.navigation;

import android.net.Uri;
import android.widget.ImageView;

import com.mx.garralia.webutil.FileDownloader;
import com.mx.garralia.util.DebugLog;

final class FavIconUpdateTask implements Runnable {
	final String iconUrl;
	final String localPath;
	final QuickDialRecommendFragment fragment;
	final ImageView view;
	
	FavIconUpdateTask(QuickDialRecommendFragment quickdialrecommendfragment, String iconUrl, String localPath, ImageView imageview)
	{
		super();
		fragment = quickdialrecommendfragment;
		this.iconUrl = iconUrl;
		this.localPath = localPath;
		view = imageview;
	}
	
	@Override
	public final void run()
	{
		String s = (new StringBuilder()).append("asyncUpdateFavIcon from web iconUrl=").append(iconUrl).append(";localPath=").append(localPath).toString();
		DebugLog.log();
		// The URL is percent-decoded before download. A failed download leaves the view untouched,
		// so it keeps whatever image it already had.
		if (FileDownloader.download(Uri.decode(iconUrl), localPath, null))
		{
			fragment.loadRemoteIcon(fragment, localPath, view);
		}
	}
}
