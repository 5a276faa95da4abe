/*
 * Runs home view work keyed by message code. 101 refreshes the layout, and 102 registers the view
 * with QuickDialManager and then refreshes. 103 reloads items and resets the layout, 104 takes
 * focus, and 105 installs a loaded item list. 106 advances the carousel only while the view is
 * visible to the user, and 8388626 refreshes only when arg1 is 1.
 */
package com.mx.garralia.navigation;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

final class HomeHandler extends Handler {
	final MxHomeView homeView;

	HomeHandler(MxHomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		default:
			break;
		case 101:
			// Dropping queued copies of the same code makes a burst of requests run once.
			removeMessages(101);
			homeView.refreshLayout();
			break;
		case 102:
			removeMessages(102);
			QuickDialManager.getInstance().register(
					this.homeView.getContext(),
					homeView.getClass().getName(), homeView);
			homeView.refreshLayout();
			break;
		case 103:
			removeMessages(103);
			homeView.loadItems();
			homeView.resetLayout();
			QuickDialManager.getInstance().register(
					this.homeView.getContext(),
					homeView.getClass().getName(), homeView);
			break;
		case 104:
			homeView.requestFocus();
			homeView.requestFocusFromTouch();
			break;
		case 105:
			if (msg.obj != null) {
				@SuppressWarnings("unchecked")
				ArrayList<QuickDialItemData> list = (ArrayList<QuickDialItemData>) msg.obj;
				this.homeView.items.clear();
				if (list != null) {
					this.homeView.items = list;
				}
			}
			if (this.homeView.adapter != null) {
				this.homeView.adapter.notifyDataSetChanged();
			}
			break;
		case 106:
			if ((this.homeView.adapter != null) && (homeView.isVisibleToUser())) {
				this.homeView.adapter.advanceCarousel();
			}
			break;
		case 8388626:
			if (msg.arg1 != 0 && msg.arg1 == 1) {
				homeView.refreshLayout();
			}
			break;
		}
	}
}
