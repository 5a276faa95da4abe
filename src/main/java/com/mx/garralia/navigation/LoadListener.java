/*
 * Callback pair that signals when a refresh starts and when it ends.
 */
package com.mx.garralia.navigation;

public interface LoadListener {
	/**
	 * 刷新开始
	 */
	public void onLoadStart();
	
	/**
	 *  刷新结束
	 */
	public void onLoadEnd();
}
