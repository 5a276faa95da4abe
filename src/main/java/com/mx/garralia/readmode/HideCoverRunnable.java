/*
 * When run, makes the cover INVISIBLE, so it keeps its layout space; nothing here shows it again.
 */
package com.mx.garralia.readmode;

import android.view.View;

/**
 * Hides read mode's cover layer (ReadModeActivity.hideCoverLayer posts it one second after the
 * reading page has loaded).
 */
final class HideCoverRunnable implements Runnable {

	final ReadModeActivity activity;
	private final View cover;

	HideCoverRunnable(ReadModeActivity activity, View cover) {
		this.activity = activity;
		this.cover = cover;
	}

	@Override
	public final void run() {
		cover.setVisibility(View.INVISIBLE);
	}
}
