/*
 * Pull-to-refresh wrapper whose content is an MxWebView; it is ready to start a pull at scroll 0
 * and to end one once the scaled content bottom is reached.
 */
package com.mx.garralia.readmode;

import android.content.Context;
import android.view.View;

import com.mx.garralia.MxWebView;

public class PullToRefreshWebView extends PullToRefreshBase {

	public PullToRefreshWebView(Context context) {
		super(context, 2);
	}

	@Override
	protected final View createContentView(Context context) {
		MxWebView webView;
		webView = new MxWebView(context, null);
		
		return webView;
	}

	@Override
	protected final boolean isReadyForPullStart() {
		MxWebView mMxWebView = (MxWebView)contentView;
		return mMxWebView.getScrollY() == 0;
	}

	@Override
	protected final boolean isReadyForPullEnd() {
		MxWebView mMxWebView = (MxWebView)contentView;
		// For example, contentHeight 1000, scale 1.5 and height 800 give 699, so a scrollY of 699
		// or more counts as the end.
		return mMxWebView.getScrollY() >= (mMxWebView.getContentHeight() * mMxWebView.getScale() - mMxWebView.getHeight() - 1);
	}
}
