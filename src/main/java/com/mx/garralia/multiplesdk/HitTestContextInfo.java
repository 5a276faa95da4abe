/*
 * Context menu info that holds a WebView hit test result in a public field, which starts out null.
 */
package com.mx.garralia.multiplesdk;

import android.view.ContextMenu;
import android.webkit.WebView;

/**
 * ContextInfo for WebView context desktopMenu.
 */
public final class HitTestContextInfo implements ContextMenu.ContextMenuInfo {
	public WebView.HitTestResult hitTestResult;

	HitTestContextInfo() {
	}
}
