/*
 * Menu variant that slides in from the bottom. Its enter and exit animations move the content by
 * its measured height over 180 ms, and prepare shows it only while the bottom state bar is
 * visible, placing it just above the bottom content view.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.braretro.BrowserFrameLayout;

public final class BottomBarPanel extends DownloadMenu {

	public BottomBarPanel(BrowserFrameLayout parent, MenuItemListener callback) {
		super(parent, callback, -1);
	}

	@Override
	protected final Animation createEnterAnimation() {
		final TranslateAnimation an = new TranslateAnimation(0, 0, contentView.getMeasuredHeight(), 0);
		an.setDuration(180);
		return an;
	}

	@Override
	protected final Animation createExitAnimation() {
		final TranslateAnimation an = new TranslateAnimation(0, 0, 0,
				contentView.getMeasuredHeight());
		an.setDuration(180);
		return an;
	}

	@Override
	public final void prepare() {
		final View target = parentFrame.findViewById(R.id.browser_bottom_state_bar);
		// If the bar is missing or gone, nothing is rebuilt or shown.
		if (target == null || target.getVisibility() == View.GONE) {
			return;
		}
		
		// Rebuild menu
		rebuildLayout();
		refreshAccountHeader();
		final MxBrowserActivity activity = (MxBrowserActivity) context;
		int navbarHeight = activity.getBottomContentView().getHeight();
		
		// No bottom margin when the bottom bar sits at the top of the screen
		final int[] location = new int[2];
		final int hasbar = NetworkUtils.getStatusBarHeight(activity);
		activity.getBottomContentView().getLocationOnScreen(location);
		// A bottom content view at screen y 0, or at exactly the status-bar height, is at the top
		// of the screen. For example, a status bar of 24 with location 24 gives a navbar height of
		// 0.
		if (location[1] == 0 || location[1] == hasbar) {
			navbarHeight = 0;
		}
		
		// Position menu
		final int x = 0;
		// For example, a 1000-pixel frame, a 400-pixel menu and a 100-pixel navbar put the menu
		// top at y 500, and the full-screen params get a 100-pixel bottom margin.
		final int y = parentFrame.getHeight() - contentView.getMeasuredHeight() - navbarHeight;
		fullScreenParams.setMargins(0, 0, 0, navbarHeight);
		showAt(x, y);
	}
}
