/*
 * Dispatches messages by their what code to refresh the tablet home view, reload it, or
 * re-register it with QuickDialManager.
 */
package com.mx.garralia.navigation;

import android.os.Handler;
import android.os.Message;

final class TabletMessageHandler extends Handler {
	final MxHomeViewTablet10 tablet;

	TabletMessageHandler(MxHomeViewTablet10 tablet) {
		this.tablet = tablet;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (tablet.isActive()) {
				tablet.refreshData();
				// Progress is reported only while the view is active, and only after the data
				// refresh.
				tablet.notifyUpdateProgress(msg.arg1);
			}
			break;
		case 101:
			// Dropping queued copies collapses a burst of these messages into one refresh.
			removeMessages(101);
			tablet.refreshData();
			break;
		case 102:
			removeMessages(102);
			QuickDialManager.getInstance().register(tablet.getContext(), tablet.getClass().getName(), tablet);
			tablet.refreshData();
			break;
		case 103:
			removeMessages(103);
			tablet.loadItems();
			tablet.resetLayout();
			QuickDialManager.getInstance().register(tablet.getActivity(), tablet.getClass().getName(), tablet);
			break;
		case 8388626:
			// Refreshes only when arg1 is exactly 1.
			if (msg.arg1 != 0 && msg.arg1 == 1) {
				tablet.refreshData();
			}
			break;
		default:
			break;
		}
	}
}
