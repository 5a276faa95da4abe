/*
 * Schedules a widget refresh when channel broadcasts show that the displayed content may be stale.
 * A channel-loaded broadcast triggers it only if nothing is shown or the feed layout is gone. A
 * reader change or update broadcast triggers it only if the deleted channel is the one on screen.
 */
package com.mx.garralia.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

final class ChannelChangeReceiver extends BroadcastReceiver {

	final MxWidgetView widget;

	ChannelChangeReceiver(MxWidgetView widget) {
		super();
		this.widget = widget;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (("com.gau.go.golauncherex.gowidget.channel.loaded")
				.equals(intent.getAction())) {

			// A visible, loaded item is left alone; a missing item or a GONE feed layout triggers
			// the refresh.
			if (widget.mItem == null
					|| (widget.mWgtRssLayout != null && widget.mWgtRssLayout
							.getVisibility() == View.GONE)) {
				// Removing the pending run first means a burst of broadcasts yields a single
				// refresh, 100 ms after the last one.
				widget.removeCallbacks(widget.mUpdateRunnable);
				widget.postDelayed(widget.mUpdateRunnable, 100);
			}
		} else if (("com.gau.go.golauncherex.gowidget.reader.change")
				.equals(intent.getAction())
				|| ("com.gau.go.golauncherex.gowidget.reader.updated")
						.equals(intent.getAction())) {
			/** 删除的是当前显示的频道 */
			String deletingSubChannel = intent
					.getStringExtra("deletingSubChannel");
			// A missing or empty extra means no deletion, so nothing happens. When no item is
			// loaded, any named deletion triggers a refresh.
			if (!TextUtils.isEmpty(deletingSubChannel)
					&& (widget.mItem == null || deletingSubChannel
							.equals(widget.mItem.getSectionId()))) {
				widget.removeCallbacks(widget.mUpdateRunnable);
				widget.postDelayed(widget.mUpdateRunnable, 100);
			}
		}
	}
}
