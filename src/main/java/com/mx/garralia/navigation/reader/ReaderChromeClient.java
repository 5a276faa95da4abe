/*
 * Shows web video full screen for the reader. The page's custom view is placed in a
 * FullscreenHolder over the window's decor view, and the activity goes full screen and switches to
 * orientation 0. The old orientation and the callback are kept on the activity so exitFullscreen
 * can undo all of this. The class also supplies the poster bitmap and the loading view for video.
 */
package com.mx.garralia.navigation.reader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;

final class ReaderChromeClient extends WebChromeClient
{
	final RssNewsReaderActivity activity;
	
	ReaderChromeClient(RssNewsReaderActivity rssnewsreaderactivity)
	{
	    super();
		activity = rssnewsreaderactivity;
	}
	
	@Override
	public final void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback customviewcallback){
		// Forwards to the three-argument form, passing the activity's current requested
		// orientation.
		onShowCustomView(view, activity.getRequestedOrientation(), customviewcallback);
		DebugLog.info();
	}
	
	@Override
	public final void onShowCustomView(View view, int i, android.webkit.WebChromeClient.CustomViewCallback customviewcallback)
	{				
		DebugLog.info();	
		// Only one custom view is shown at a time; if one is already up, the new request is
		// refused at once through its callback.
		if (activity.customView != null) {
			customviewcallback.onCustomViewHidden();
		}else{
			// The orientation is saved before it is changed to 0 (landscape) below, so
			// exitFullscreen can restore it.
			activity.originalOrientation = activity.getRequestedOrientation();
			FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();								
			activity.fullscreenHolder = new RssNewsReaderActivity.FullscreenHolder(activity);
			activity.fullscreenHolder.addView(view, RssNewsReaderActivity.coverScreenParams);
			// coverScreenParams is used both for the view inside the holder and for the holder
			// inside the decor view, so the video covers the whole window.
			decor.addView(activity.fullscreenHolder, RssNewsReaderActivity.coverScreenParams);
			activity.customView = view;
			activity.setFullscreen(true);
			activity.customViewCallback = customviewcallback;
			activity.setRequestedOrientation(0);						
		}		
	}
	
	@Override
	public final void onHideCustomView()
	{
		RssNewsReaderActivity.exitFullscreen(activity);
	}
		
	@Override
	public final Bitmap getDefaultVideoPoster()
	{
		return BitmapFactory.decodeResource(activity.getResources(), R.drawable.bmp_titlepop_deviceinfo);
	}

	@Override
	public final View getVideoLoadingProgressView()
	{
		return LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.video_progress, null);
	}
}
