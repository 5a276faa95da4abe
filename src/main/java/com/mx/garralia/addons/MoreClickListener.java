/*
 * selectedAddon is set first because showContextMenu passes no row info to the menu creator, which
 * leaves the selection as the only link to the add-on.
 */
package com.mx.garralia.addons;

import android.view.View;

/**
 * More button of an add-on row: selects the add-on and shows its context menu.
 */
final class MoreClickListener implements View.OnClickListener
{
	final ExistsAddonAdapter	adapter;
	final Addon					addon;


	MoreClickListener(ExistsAddonAdapter adapter, Addon addon)
	{
		this.adapter = adapter;
		this.addon = addon;
	}

	public final void onClick(View v)
	{
		adapter.view.selectedAddon = addon;
		adapter.view.showContextMenu(v);
	}
}
