/*
 * Builds the read-mode screen for the activity. It creates the pull-to-refresh WebView and stores
 * it, along with its inner display WebView, on the activity. It then wires the "readmode"
 * JavaScript object, the clients and touch handling, and starts loading the local read_mode.html
 * page. The activity's later calls rely on these fields being set here.
 */
package com.mx.garralia.readmode;

import android.view.GestureDetector;
import android.view.View;

import com.mx.garralia.MxWebView;
import com.mx.garralia.R;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.cyvonor.JsInterface;

final class ReadModeClientView extends MxClientView {
	
	final ReadModeActivity activity;

	public ReadModeClientView(ReadModeActivity activity, MxActivity mxactivity) {
		super(mxactivity);
		this.activity = activity;
		// ReadModeActivity.checkCoverLayer finds this frame by R.id.fr and adds the cover to it.
		setId(R.id.fr);
		activity.mPullToRefreshWebView = new PullToRefreshWebView(activity);
		activity.mPullToRefreshWebView.setOnRefreshListener(activity);
		activity.mPullToRefreshWebView.setBackgroundResource(R.color.readmode_background);
		activity.mPullToRefreshWebView.setLoadingLayoutBackground(R.drawable.readmode_load_bg);
		activity.mPullToRefreshWebView.setLoadingLayoutTextColor(R.color.readmode_load_text);
		// Scrolling stays off until ReadModeDisplayClient.onPageFinished turns it on.
		activity.mPullToRefreshWebView.setScrollingEnabled(false);
		// Only the pull at the end of the page is used, to load the next page or close.
		activity.mPullToRefreshWebView.disablePullDown();
		activity.mDisplayWebView = (MxWebView)activity.mPullToRefreshWebView.getRefreshableView();
		activity.mDisplayWebView.getSettings().setJavaScriptEnabled(true);
		activity.mDisplayWebView.getSettings().setLoadsImagesAutomatically(BrowserPreferences.getInstance().autoLoadImage);
		
		// Installs the object that ReadModeActivity.onCreate registered before building this view,
		// so the page can call getHtml and the other hooks.
		JsInterface.getInstance().installJsObject(activity.mDisplayWebView, "readmode");
		activity.mDisplayWebView.setWebChromeClient(new ReadModeDisplayChromeClient(this));
		activity.mDisplayWebView.setWebViewClient(new ReadModeDisplayClient(this));
		GestureDetector gd = new GestureDetector(getContext(), new ReadModeGestureListener(this));
		activity.mDisplayWebView.setOnTouchListener(new ReadModeTouchListener(this, gd));
		activity.mDisplayWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		activity.mDisplayWebView.loadUrl("file:///android_asset/read_mode.html");	
		activity.mDisplayWebView.requestFocus();
		// When night mode is on, the native views and the page are recolored straight away.
		if (BrowserPreferences.getInstance().nightMode) {
			activity.changeUIColorMode();
			activity.changeDisplayWebViewColorMode(true);
		}	
		this.addView(activity.mPullToRefreshWebView);
	}
}
