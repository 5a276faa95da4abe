/*
 * Callback through which DownloadMenu reports the command id of a chosen entry.
 */
package com.mx.garralia.baseui;

public interface MenuItemListener {

	public void onMenuItemSelected(int id);
}
