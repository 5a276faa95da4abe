/*
 * Item click handler for the online addon list. It opens an addon's detail flow unless that addon
 * is already installed at the same or a newer version, in which case it runs a default command on
 * the activity.
 */
package com.mx.garralia.addons;

import android.view.View;
import android.widget.AdapterView;

final class ListItemClickListener implements AdapterView.OnItemClickListener
{
	final MxAddonsListClientView	view;


	ListItemClickListener(MxAddonsListClientView pOwner)
	{
		view = pOwner;
	}

	public final void onItemClick(AdapterView<?> parent, View item, int position, long id)
	{
		// The ListView position includes header rows, so headers are subtracted before checking
		// that the position falls on an adapter row; clicks on headers or footers are ignored.
		if ((position >= view.listView.getHeaderViewsCount()) && ((position - view.listView.getHeaderViewsCount()) < view.adapter.getCount()))
		{
			// The row's tag is the AddonInfo set by the adapter in getView.
			AddonInfo addonInfo = (AddonInfo) item.getTag();
			int versionCode = -1;
			Addon addon = AddonManager.getInstance().getAddon(addonInfo.packageName);
			if (addon != null)
			{
				versionCode = addon.getVersionCode();
			}
			// Example: installed 5 and listed 5 runs the default command, installed 3 and listed 5
			// opens the addon, and with nothing installed versionCode stays -1 and the addon also
			// opens.
			if (0 <= versionCode && versionCode >= addonInfo.versionCode)
			{
				view.getActivity().handleDefaultCommand(32836, view);
			}
			else
			{
				if (addonInfo != null)
				{
					MxAddonsListClientView.onAddonClick(view, addonInfo, true);
				}
			}
		}
	}

}
