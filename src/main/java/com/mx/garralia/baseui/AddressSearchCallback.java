/*
 * Receives queries entered in the address input and records a statistics event for every entry,
 * even an empty one. Only when the query is non-empty and a callback exists does it open the query
 * as a URL and tell the panel that the search was submitted.
 */
package com.mx.garralia.baseui;

import android.text.TextUtils;

import com.mx.garralia.SearchSubmitListener;
import com.mx.garralia.statistics.StatisticsManager2;

final class AddressSearchCallback implements SearchSubmitListener {
	final AddressPanel panel;

	AddressSearchCallback(AddressPanel owner) {
		panel = owner;
	}

	@Override
	public final void onQueryEntered(String query) {
		StatisticsManager2.getInstance().recordEvent(2, 9);
		final AddressPanelCallback cb = panel.getCallback();
		if (!TextUtils.isEmpty(query) && cb != null) {
			cb.openUrl(query, false);
			panel.onSearchSubmitted();
		}
	}

}
