package com.mx.garralia.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.statistics.AnalyticsTracker;
import com.mx.garralia.statistics.StatisticsManager2;
import com.mx.garralia.util.DebugLog;

final class HomeItemClickListener implements AdapterView.OnItemClickListener {
	final MxHomeView homeView;

	HomeItemClickListener(MxHomeView homeView) {
		this.homeView = homeView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long itemId) {
		String message = new StringBuilder().append("onItemClick is working: ")
				.append(" position: ").append(position).append(" id: ")
				.append(itemId).toString();
		DebugLog.d();
		if (this.homeView.isEditMode()) {
			homeView.exitEditMode();
		} else {
			final MxBrowserHomeView home = ((MxBrowserHomeView.MxViewPager) homeView
					.getParent()).home;
			final MxBrowserActivity mainView = (MxBrowserActivity) home
					.getActivity();
			// The add cell is the adapter's last position, one past the items.
			if (position == parent.getAdapter().getCount() - 1) {
				Intent addIntent = new Intent(mainView,
						QuickDialAddActivity.class);
				addIntent.setAction("com.mx.quickdial.ADD_QUICKDIAL");
				mainView.startActivity(addIntent);
                /* report to Statistics */
				StatisticsManager2.getInstance().recordEvent(14, 1);
				AnalyticsTracker.getInstance().trackButtonPress(
						"add_new_quick_dialog");
			} else {
				final HomeCellView itemView = (HomeCellView) view;
				final QuickDialItemData itemData = (QuickDialItemData) itemView
						.getTag();
				// The frame shown at tap time decides what opens, so a carousel tile can open
				// different urls over time.
				QuickDialCarouselItem carousel = itemData.getCurrent();
				if (carousel.source == 6) {
					this.homeView.openApp(carousel.url);
				} else if (carousel.url.equalsIgnoreCase("mx://apps")) {
					mainView.openUrl("mx://apps", true);
				} else {
					// Any other screen value, including null, opens in the home view as a new url.
					if (("fullh".equals(carousel.screen))
							|| ("fullv".equals(carousel.screen))) {
						final Intent intent = new Intent(mainView,
								MxFullscreenWebviewActivity.class);
						intent.putExtra("url", carousel.url);
						intent.putExtra("orientation", carousel.screen);
						mainView.startActivity(intent);
					} else {
						home.openNewUrl(carousel.url);
					}
				}
				/* report to Statistics */
				String name = carousel.title;
				StatisticsManager2.getInstance().recordNamedEvent(7, name);
				StatisticsManager2.getInstance().recordUrlVisit(name, carousel.url);
				AnalyticsTracker.getInstance().trackLaunchTimes(
						new StringBuilder().append("quick_dialog_item_")
								.append(name).toString());
			}
		}
	}
}
