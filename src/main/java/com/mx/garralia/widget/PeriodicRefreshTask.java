/*
 * Updates the widget view, records the refresh time in the static mStartTime, and then reposts
 * itself.
 */
package com.mx.garralia.widget;

final class PeriodicRefreshTask implements Runnable {
	final MxWidgetView widget;

	PeriodicRefreshTask(MxWidgetView widget) {
		super();
		this.widget = widget;
	}

	@Override
	public void run() {
		if (widget.mContext != null) {
			widget.updateView(widget.mContext);
			MxWidgetView.mStartTime = System.currentTimeMillis();
		}
		// Reposts even when the context is null, so the cycle keeps going. The delay is 30*60*1000
		// = 1,800,000 ms, which is 30 minutes.
		widget.postDelayed(this, 30 * 60 * 1000);
	}

}
