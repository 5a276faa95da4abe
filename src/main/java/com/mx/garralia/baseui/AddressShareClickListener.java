/*
 * Click handler for the share button that records a statistics event and then, depending on the
 * app config, either sends a fixed share command to the panel's command handler or builds the
 * panel's share menu.
 */
package com.mx.garralia.baseui;

import android.view.View;

import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.statistics.StatisticsManager2;

final class AddressShareClickListener implements View.OnClickListener {
	
	AddressShareClickListener(AddressPanel owner) {
		this.panel = owner;
	}
	
	@Override
	public final void onClick(View view) {
		StatisticsManager2.getInstance().recordEvent(2, 7);
		if (AppConfig.getInstance().useCommandShare()) {
			int value = 32925;
			panel.commandHandler.handleCommand(value, null);
		} else {
			// The menu is prepared first, then given its background, then shown as a dropdown
			// anchored under the clicked button.
			panel.prepareShareMenu();
			panel.sharePopup.setBackgroundRes(R.drawable.share_bg_mid);
			panel.sharePopup.showAsDropDown(view);
		}
	}

	final AddressPanel panel;
}
