/*
 * Click handler for the QR scan button: it logs the press with the analytics tracker and a
 * statistics event, then asks the panel callback, if one is set, to start a scan.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.statistics.AnalyticsTracker;
import com.mx.garralia.statistics.StatisticsManager2;

final class AddressQrScanListener implements View.OnClickListener {
	final AddressPanel panel;

	AddressQrScanListener(AddressPanel owner) {
		panel = owner;
	}

	@Override
	public final void onClick(View v) {
		AnalyticsTracker.getInstance().trackButtonPress("btn_scan_qrcode");
		StatisticsManager2.getInstance().recordEvent(2, 6);
		// Logging has already happened by here, so a press still counts when there is no callback.
		final AddressPanelCallback cb = panel.getCallback();
		if (cb != null) {
			cb.onQrScan();
		}
	}
}
