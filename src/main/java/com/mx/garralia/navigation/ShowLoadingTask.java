package com.mx.garralia.navigation;

import com.mx.garralia.R;

final class ShowLoadingTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	
	ShowLoadingTask(QuickDialRecommendFragment quickdialrecommendfragment)
	{
		super();
		fragment = quickdialrecommendfragment;
	}
	
	@Override
	public final void run()
	{
		fragment.loadingView.setVisibility(0);
        fragment.loadingText.setVisibility(0);
        fragment.loadingText.setText(R.string.quick_dial_recommend_loading);
	}
}
