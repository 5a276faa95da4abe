/*
 * Records the tapped add-on as the page's selection, then launches the main view point that
 * AddonUtils finds for its package, passing no parameters. Nothing is launched when no such point
 * is found.
 */
package com.mx.garralia.addons;

import android.view.View;

/**
 * Tap on an add-on row's actions: selects the add-on and opens its main view, if it has one.
 */
final class ContentClickListener implements View.OnClickListener
{
	final ExistsAddonAdapter	adapter;
	final Addon					addon;


	ContentClickListener(ExistsAddonAdapter adapter, Addon addon)
	{
		this.adapter = adapter;
		this.addon = addon;
	}

	public final void onClick(View v)
	{
		adapter.view.selectedAddon = addon;
		AddonBase mainViewAddon = AddonUtils.findMainViewAddon(addon.getPackageName());
		if (mainViewAddon != null)
		{
			mainViewAddon.launch(adapter.view.getActivity(), null);
		}
	}
}
