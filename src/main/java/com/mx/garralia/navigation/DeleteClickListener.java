/*
 * Deletes one tile when its delete icon is tapped. The item leaves the list and the grid, and the
 * others are renumbered so each position equals its list index. Source 6 items also lose their
 * widget view, and edit mode ends once no items remain.
 */
package com.mx.garralia.navigation;

import android.view.View;

final class DeleteClickListener implements View.OnClickListener {
	final HomeAdapter adapter;
	final QuickDialItemData data;

	DeleteClickListener(HomeAdapter adapter, QuickDialItemData data) {
		this.adapter = adapter;
		this.data = data;
	}

	@Override
	public final void onClick(View paramView) {
		this.adapter.homeView.items.remove(this.data);
		// This uses the item's old position, so it must run before the renumbering loop below.
		this.adapter.homeView.removeViewAt(this.data.position);
		for (int i = 0; i < this.adapter.homeView.items.size(); i++) {
			this.adapter.homeView.items.get(i).position = i;
		}

		this.adapter.homeView.deleteIconCache(this.data);
		this.adapter.homeView.onItemsChanged();
		if (this.data.source == 6) {
			MxHomeView.removeWidgetView(this.data.url);
		}
		if ((this.adapter.homeView.items.size() <= 0)
				&& (this.adapter.homeView.isEditMode())) {
			this.adapter.homeView.exitEditMode();
		}
		QuickDialManager.getInstance().markModified();
		CarouselManager.getInstance().refresh();
	}
}
