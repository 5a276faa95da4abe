/*
 * Refreshes this widget view on an update-view broadcast whose widget id equals its own.
 * Broadcasts for other widgets are ignored.
 */
package com.mx.garralia.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class GoWidgetUpdateReceiver extends BroadcastReceiver {	
	final MxWidgetView widget;
	GoWidgetUpdateReceiver(MxWidgetView widget) {
		super();
		this.widget = widget;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.gau.go.golauncherex.gowidget.updateview".equals(intent
				.getAction())
				&& widget.mWidgetId== intent.getIntExtra("com.gau.go.golauncherex.widgetid", -1)) {
			// Cancelling any queued run before posting means a burst of matching broadcasts yields
			// one refresh, 100 ms after the last.
			widget.removeCallbacks(widget.mUpdateRunnable);
			widget.postDelayed(widget.mUpdateRunnable, 100);
		}
	}
}
