/*
 * Handles clicks on the recommendation view. While the fragment's clickEnabled is true, it
 * collapses the fragment's menu and opens the item at currentIndex; otherwise clicks are ignored,
 * and the clicked view is never used.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class RecommendClickListener implements View.OnClickListener {
	final QuickDialRecommendFragment fragment;
	
	RecommendClickListener(QuickDialRecommendFragment quickdialrecommendfragment)
	{
		super();
		fragment = quickdialrecommendfragment;
	}
	
	@Override
	public final void onClick(View view)
	{
		if (fragment.clickEnabled)
		{
			fragment.collapseMenu(fragment);
			fragment.openItem(fragment.currentIndex);
		}
	}
}
