/*
 * Takes the recommendation fragment out of its loading state on the thread that runs it. It hides
 * the loading view and leaves the loading text set to the no-network string.
 */
package com.mx.garralia.navigation;

import android.view.View;

import com.mx.garralia.R;

final class HideLoadingTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	
	HideLoadingTask(QuickDialRecommendFragment quickdialrecommendfragment)
	{
		super();
		fragment = quickdialrecommendfragment;
	}
	
	@Override
	public final void run()
	{
		QuickDialRecommendFragment.hideLoadingState(fragment);
        fragment.loadingView.setVisibility(View.GONE);
        fragment.loadingText.setText(R.string.quick_dial_recommend_loading_no_network);
	}
}
