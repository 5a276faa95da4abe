/*
 * Pairs a tab title with the TabPanel it belongs to.
 */
package com.mx.garralia.baseui;

final class TabData {

	TabData(TabPanel panel, String title) {
		this.panel = panel;
		this.title = title;
	}

	String title;
	final TabPanel panel;
}
