/*
 * A Runnable that calls refreshRecommendations on its fragment, passing the fragment itself, each
 * time it runs.
 */
package com.mx.garralia.navigation;

final class RecommendRefreshTask implements Runnable {
	final QuickDialRecommendFragment fragment;
	
	RecommendRefreshTask(QuickDialRecommendFragment quickdialrecommendfragment)
	{
		super();
		fragment = quickdialrecommendfragment;
	}
	
	@Override
	public final void run()
	{
		fragment.refreshRecommendations(fragment);
	}
}
