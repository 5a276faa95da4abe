package com.mx.garralia.navigation;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.statistics.StatisticsManager2;
import com.mx.garralia.util.DebugLog;

final class TabletItemClickListener implements
		AdapterView.OnItemClickListener {
	final MxHomeViewTablet10 tabletView;

	TabletItemClickListener(MxHomeViewTablet10 tabletView) {
		this.tabletView = tabletView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view,
			int position, long itemId) {
		String message = new StringBuilder().append("onItemClick is working: ")
				.append(" position: ").append(position).append(" id: ")
				.append(itemId).toString();
		DebugLog.d();
		if (position == parent.getAdapter().getCount() - 1) {
			Intent addIntent = new Intent(this.tabletView.getActivity(),
					QuickDialAddActivity.class);
			addIntent.setAction("com.mx.quickdial.ADD_QUICKDIAL");
			this.tabletView.getActivity().startActivity(addIntent);
            /* report to Statistics */
			StatisticsManager2.getInstance().recordEvent(14, 1);
		} else {
			// The cast requires every non-add tile in this grid to be a QuickDialItemView.
			final MxHomeViewTablet10.QuickDialItemView dialView = (MxHomeViewTablet10.QuickDialItemView) view;

			if (dialView.source == 6) {
				String url = dialView.url;
				MxHomeViewTablet10.openApp(this.tabletView, url);
			} else if (dialView.url.equalsIgnoreCase("mx://apps")) {
				((MxBrowserActivity) this.tabletView.getActivity()).openUrl("mx://apps",
						true);
			} else if (("fullh".equals(dialView.screen))
					|| ("fullv".equals(dialView.screen))) {
				Intent intent = new Intent(
						this.tabletView.getActivity(),
						MxFullscreenWebviewActivity.class);
				intent.putExtra("url", dialView.url);
				intent.putExtra("orientation", dialView.screen);
				this.tabletView.getActivity().startActivity(intent);
			} else {
				this.tabletView.openNewUrl(dialView.url);
			}
            /* report to Statistics */
			String name = dialView.titleView.getText().toString();
			StatisticsManager2.getInstance().recordNamedEvent(7, name);
			StatisticsManager2.getInstance().recordUrlVisit(name, dialView.url);
		}
	}
}
