package com.mx.garralia.navigation;

import android.graphics.drawable.Drawable;

import com.mx.garralia.util.DebugLog;

/**
 * Shows one flip: advances the bound item to its next image, then comes again after the interval
 * while the item has a carousel.
 */
final class CarouselRunnable implements Runnable {
	final CarouselController controller;

	CarouselRunnable(CarouselController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		// This runs before the null check, so a null carouselItem throws here.
		String message = new StringBuilder()
				.append(this.controller.carouselItem.title)
				.append(" carousel runnable is running in ").append(this)
				.toString();
		DebugLog.i();
		if ((this.controller.carouselItem == null)
				|| (this.controller.carouselView == null)
				|| (this.controller.stopped)) {
			return;
		}
		Drawable dd = MxHomeView
				.loadIcon(this.controller.carouselItem.next());
		// A null drawable leaves the previous image on screen.
		if (dd != null)
			this.controller.carouselView.imageSwitcher.setImageDrawable(dd);
		if (this.controller.carouselItem.hasCarousel()) {
			this.controller.homeView.postDelayed(this, this.controller.intervalMs);
		}
	}
}
