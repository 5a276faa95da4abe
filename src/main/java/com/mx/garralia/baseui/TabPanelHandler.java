/*
 * Message handler that, for message code 256, makes the tab at arg1 current on the panel's tab
 * widget; other codes are ignored.
 */
package com.mx.garralia.baseui;

import android.os.Handler;
import android.os.Message;

final class TabPanelHandler extends Handler {

	TabPanelHandler(TabPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 256:
			final int index = msg.arg1;
			panel.tabWidget.setCurrentTab(index, true);
		}
	}

	final TabPanel panel;
}
