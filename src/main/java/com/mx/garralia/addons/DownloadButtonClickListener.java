/*
 * Hands the row's add-on to the page's downloadAddon, which finds its catalogue entry by package
 * name and does nothing when the catalogue lacks it.
 */
package com.mx.garralia.addons;

import android.view.View;

/**
 * Download button of a row whose add-on is not installed: downloads its listed package.
 */
final class DownloadButtonClickListener implements View.OnClickListener
{
	final ExistsAddonAdapter	adapter;
	final Addon					addon;


	DownloadButtonClickListener(ExistsAddonAdapter adapter, Addon addon)
	{
		this.adapter = adapter;
		this.addon = addon;
	}

	public final void onClick(View v)
	{
		adapter.view.downloadAddon(addon);
	}
}
