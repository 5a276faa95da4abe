/*
 * Drives the image flipping of one home cell: bind attaches an item and its cell, start arms the
 * flip animation and posts a CarouselRunnable on the home view, and pause sets the stopped flag
 * and cancels pending posts. The fields are package-visible because the runnable reads them on
 * each tick. A stopped controller stays idle until resume clears the flag and start is called
 * again.
 */
package com.mx.garralia.navigation;

import com.mx.garralia.util.DebugLog;

final class CarouselController {
	QuickDialItemData carouselItem;
	HomeCellView carouselView;
	final MxHomeView homeView;
	boolean stopped;
	int intervalMs;
	private Runnable carouselTask;

	CarouselController(MxHomeView homeview) {
		this.homeView = homeview;
		this.stopped = false;
		this.intervalMs = 5000;
		this.carouselTask = new CarouselRunnable(this);
	}

	public final void resume() {
		this.stopped = false;
	}

	public final void bind(QuickDialItemData data, HomeCellView itemView) {
		// Only a different cell has its animation cleared and its image reset to the item's
		// current frame. Rebinding the same cell keeps the frame it already shows.
		if (this.carouselView != itemView) {
			cancelCarousel();
			itemView.imageSwitcher.setImageDrawable(data.getCurrent().toDrawable());
		}
		this.carouselItem = data;
		this.carouselView = itemView;
	}

	public final void start() {
		if ((this.stopped) || (this.carouselItem == null)
				|| (this.carouselView == null)) {
			return;
		}

		if (this.carouselItem.hasCarousel()) {
			HomeCellView.setupFlipAnimation(this.carouselView);
			this.homeView.removeCallbacks(this.carouselTask);
			homeView.post(carouselTask);
		}

		String message = new StringBuilder().append("start carousel ")
				.append(this.carouselItem.title).append(" in ").append(this)
				.toString();
		DebugLog.i();
	}

	public final void pause() {
		if (!this.stopped) {
			this.stopped = true;
			cancelCarousel();
			String message = new StringBuilder().append("stop carousel ").append(this)
					.toString();
			DebugLog.i();
		}
	}

	private void cancelCarousel() {
		homeView.removeCallbacks(this.carouselTask);
		if (this.carouselView != null) {
			HomeCellView.clearFlipAnimation(this.carouselView);
		}
	}
}
