/*
 * Shows one page in a title-less, full-screen window with a fixed orientation, and a centred
 * progress spinner over the web view until loading reaches 100. The orientation comes from the
 * "orientation" extra, and the window is set up before the content view. onDestroy releases the
 * web view before the activity's own teardown.
 */
package com.mx.garralia.navigation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A quick dial page whose screen is "fullh" or "fullv" (HomeItemClickListener): the extra "url"
 * shown full screen, in landscape for "fullh" and portrait for "fullv" (extra "orientation").
 * The loading view shows until the page has loaded.
 */
public class MxFullscreenWebviewActivity extends Activity {
	View loadingView;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, which is why the window is
		// set up before the layout is built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Any value other than "fullh", a missing extra included, gives portrait.
		setRequestedOrientation("fullh".equals(getIntent().getStringExtra("orientation"))
				? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		FrameLayout content = new FrameLayout(this);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new FullscreenWebViewClient(this));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The spinner is hidden at 100 and is never shown again for later loads in this
				// view.
				if (progress == 100) {
					loadingView.setVisibility(View.GONE);
				}
			}
		});
		content.addView(webView);
		loadingView = new ProgressBar(this);
		content.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(content);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		// Destroyed before super.onDestroy so the web view releases its resources while the
		// activity still exists.
		webView.destroy();
		super.onDestroy();
	}
}
