/*
 * Connects drag gestures on the home grid to the item list. onItemSelected records the start
 * index, pauses carousels and blocks pager gestures. Each onItemMoved moves the item within the
 * list and renumbers positions. onDragEnded restores gestures and clears the selection, and marks
 * data modified only when the item ended at a different index. dragFrom and dragTo carry indexes
 * between these calls and are reset to -1 at the end.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.statistics.StatisticsManager2;
import com.mx.garralia.util.DebugLog;

final class HomeDragListener implements DragCallback {

	final MxHomeView homeView;
	private int dragFrom;
	private int dragTo;

	HomeDragListener(MxHomeView homeView) {
		this.homeView = homeView;
		dragFrom = -1;
		dragTo = -1;
	}

	@Override
	public final void onItemMoved(int startPosition, int selectPosition) {
		String message = new StringBuilder()//
				.append("updateAdapterData startPosition=")
				.append(startPosition)//
				.append(" selectPosition=")
				.append(selectPosition)//
				.append(",size=").append(homeView.items.size())//
				.toString();
		DebugLog.d();
		// Moves are skipped when the index is unchanged or when the start is the add cell, whose
		// index equals the item count. A target past the last item is clamped: with 5 items,
		// target 5 becomes 4.
		if ((startPosition != selectPosition)
				&& (startPosition != homeView.items.size())) {
			if (selectPosition >= homeView.items.size()) {
				selectPosition = homeView.items.size() - 1;
			}
			// The selection follows the item, so getView hides the cell at its new index.
			homeView.adapter.setSelectedPosition(selectPosition);
			final QuickDialItemData dragItem = homeView.items
					.remove(startPosition);
			homeView.items.add(selectPosition, dragItem);
			this.dragTo = selectPosition;
			for (int i = 0; i < homeView.items.size(); i++) {
				homeView.items.get(i).position = i;
			}
			homeView.adapter.notifyDataSetChanged();
			CarouselManager.getInstance().refresh();
		}
	}

	@Override
	public final void onDragEnded() {
		MxBrowserHomeView.MxViewPager pager = ((MxBrowserHomeView.MxViewPager) homeView
				.getParent());
		pager.home.onDragEnd();
		pager.home.setCanPerformGesture(true);
		homeView.adapter.setSelectedPosition(-1);
		DebugLog.d();
		if ((dragFrom >= 0) && (dragTo >= 0) && (dragFrom != dragTo)) {
			DebugLog.d();
			QuickDialManager.getInstance().markModified();
		}
		dragTo = -1;
		dragFrom = -1;
		homeView.onItemsChanged();
	}

	@Override
	public final void onItemSelected(int position) {
		this.dragFrom = position;
		homeView.adapter.pauseCarousels();
		MxBrowserHomeView.MxViewPager pager = ((MxBrowserHomeView.MxViewPager) homeView
				.getParent());
		pager.home.onDragBegin(position);
		StatisticsManager2.getInstance().recordEvent(14, 2);
		homeView.adapter.setSelectedPosition(position);
		pager.home.setCanPerformGesture(false);
		String message = new StringBuilder().append(
				"onDragBegin is working dragPosition: ").append(position)
				.toString();
		DebugLog.i();
	}
}
