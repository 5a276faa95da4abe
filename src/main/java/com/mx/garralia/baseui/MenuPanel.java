/*
 * Menu variant anchored at the top right. It has no enter or exit animation, rebuilds its content
 * every time it is prepared, and shows itself with its right edge at the top content view's right
 * edge, menuHeight pixels down.
 */
package com.mx.garralia.baseui;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.util.DebugLog;
import com.mx.braretro.BrowserFrameLayout;

public final class MenuPanel extends DownloadMenu {
	private int menuHeight;
	private int menuWidth;

	public MenuPanel(BrowserFrameLayout parent, MenuItemListener callback, int style) {
		super(parent, callback, style);
		// Both sizes are read once, as pixel dimensions, when the panel is constructed.
		this.menuWidth = context.getResources().getDimensionPixelSize(R.dimen.new_menu_width);
		this.menuHeight = context.getResources().getDimensionPixelSize(R.dimen.new_menu_height_left);
	}

	@Override
	protected final Animation createEnterAnimation() {
		return null;
	}

	@Override
	protected final Animation createExitAnimation() {
		return null;
	}

	@Override
	public final void rebuildLayout() {
		// The count of new cloud and local files decides only whether the badge is visible; its
		// text is blank in both branches.
		final int num = CloudTransferHelper.getNewCloudFileNum(context)
				+ CloudTransferHelper.getNewLocalFileNum();
				
		if (num <= 0) {
			countView.setText("");
			countView.setVisibility(View.INVISIBLE);
		} else {
			countView.setVisibility(View.VISIBLE);
			countView.setText("");
		}
		
		// Clearing first detaches the header, footer, divider and grid so they can be added again
		// on each rebuild, since a view that still has a parent cannot be added again; a fresh top
		// image is created every time.
		contentView.removeAllViews();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuIcon = new ImageView(context);
		menuIcon.setLayoutParams(lp);
		menuIcon.setBackgroundResource(R.drawable.menu_top);
		
		contentView.addView(menuIcon);
		contentView.addView(headerView);
		contentView.addView(footerView);
		contentView.addView(dividerView);
		contentView.addView(gridView);
		contentView.setBackgroundResource(R.drawable.menu_back);
	}

	@Override
	public final void prepare() {
		rebuildLayout();
		refreshAccountHeader();
		
		MxBrowserActivity activity = (MxBrowserActivity) this.context;
		// For example, a top view 1080 wide and a menu 600 wide give x 480.
		final int x = activity.getTopContentView().getWidth() - menuWidth; 
		// The left-menu height dimension is used here as the vertical offset.
		final int y = menuHeight;
		
		String msg = "mMenuWidth=" + menuWidth;
		DebugLog.debug();

		this.showAt(x, y);
	}

	private View menuIcon;
}
