/*
 * Click handler for the read-mode button that logs the press and then toggles read mode through
 * the panel callback; with no callback, only the logging happens.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.statistics.AnalyticsTracker;

final class AddressReadModeListener implements View.OnClickListener {
    final AddressPanel panel;

	AddressReadModeListener(AddressPanel owner) {
		this.panel = owner;
	}

	@Override
	public final void onClick(View v) {
		AnalyticsTracker.getInstance().trackButtonPress("btn_read_mode");
		final AddressPanelCallback callback = panel.getCallback();
		if (callback != null) {
			callback.onReadModeToggle();
		}
	}
}
