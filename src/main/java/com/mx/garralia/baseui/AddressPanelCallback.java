/*
 * Host-side callbacks that the address panel's listeners call for search text, focus changes, the
 * menu, tab, read-mode and QR-scan actions.
 */
package com.mx.garralia.baseui;

import com.mx.garralia.BaseCallback;

public interface AddressPanelCallback extends BaseCallback {
	public void setSearchText(CharSequence text);

	public void onFocusChanged(boolean focused);

	public void onMenuAction();

	public void onTabAction();

	public void onReadModeToggle();

	public void onQrScan();
}
