/*
 * Builds an ACTION_DELETE intent for the package: URI of the row's add-on and starts it from the
 * page's activity. The registry changes only later, when AddonListener hears the removal.
 */
package com.mx.garralia.addons;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Remove button of an installed add-on row: opens the system uninstall screen for its package.
 */
final class RemoveClickListener implements View.OnClickListener
{
	final ExistsAddonAdapter	adapter;
	final Addon					addon;


	RemoveClickListener(ExistsAddonAdapter adapter, Addon addon)
	{
		this.adapter = adapter;
		this.addon = addon;
	}

	public final void onClick(View v)
	{
		Intent uninstall = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + addon.getPackageName()));
		adapter.view.getActivity().startActivity(uninstall);
	}
}
