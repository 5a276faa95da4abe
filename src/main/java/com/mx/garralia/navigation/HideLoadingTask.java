package com.mx.garralia.navigation;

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
        fragment.loadingView.setVisibility(8);
        fragment.loadingText.setText(R.string.quick_dial_recommend_loading_no_network);
	}
}
