/*
 * Puts the recommendation fragment into its loading state: it shows the loading view and loading
 * text and sets the text to the loading string, as the counterpart of HideLoadingTask.
 */
package com.mx.garralia.navigation;

import android.view.View;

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
		fragment.loadingView.setVisibility(View.VISIBLE);
        fragment.loadingText.setVisibility(View.VISIBLE);
        fragment.loadingText.setText(R.string.quick_dial_recommend_loading);
	}
}
