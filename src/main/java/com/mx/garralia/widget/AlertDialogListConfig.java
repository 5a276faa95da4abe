/*
 * Holds the settings for a list-style dialog: the adapter that supplies its rows, the index of the
 * row checked at first, and the listener that AlertDialogItemClickListener calls with the dialog
 * and the tapped position.
 */
package com.mx.garralia.widget;

import android.content.DialogInterface;
import android.widget.ListAdapter;

public final class AlertDialogListConfig {
	private int checkedItem;
	private ListAdapter adapter;
	private DialogInterface.OnClickListener clickListener;

	/**
	 * All three values are set here, and this class offers no setters.
	 */
	public AlertDialogListConfig(ListAdapter adapter, int checkedItem,
			DialogInterface.OnClickListener clickListener) {
		this.adapter = adapter;
		this.checkedItem = checkedItem;
		this.clickListener = clickListener;
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	public int getCheckedItem() {
		return checkedItem;
	}

	public DialogInterface.OnClickListener getClickListener() {
		return clickListener;
	}
}
