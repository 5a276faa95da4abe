/*
 * Click handler for an installed-addons row icon. When isInstalled reports the addon, it looks up
 * its catalogue entry by package name, ignoring case, and broadcasts a message-bar download
 * request. In every case it then launches the package's "main_view" addon when one exists.
 */
package com.mx.garralia.addons;

import android.content.Intent;
import android.view.View;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.R;

final class DownloadClickListener implements View.OnClickListener
{
	final Addon addon;
	final ExistsAddonAdapter	adapter;


	DownloadClickListener(ExistsAddonAdapter adapter, Addon addon)
	{
		this.adapter = adapter;
		this.addon = addon;
	}

	public final void onClick(View v)
	{
		String packagenameInstalled;
		// isInstalled is a helper on the view, separate from the addon's own isInstalled method.
		if (MxExistsAddonsClientView.isInstalled(this.adapter.view, this.addon)) {
			packagenameInstalled = this.addon.getPackageName();
			String downUrl = null, name = null;
			int sz = adapter.view.addonInfos.size();
			// Only the first catalogue entry with a matching package name is used; with no match,
			// downUrl and name stay null and the broadcast is sent with null extras.
			for (int j = 0; j < sz; j++) {
				if (packagenameInstalled.equalsIgnoreCase(adapter.view.addonInfos.get(j).packageName)) {
					downUrl = AppConfig.getInstance().normalizeUrl(adapter.view.addonInfos.get(j).downloadUrl);
					String versionName = adapter.view.addonInfos.get(j).versionName;
					// The file name is the catalogue name and version name joined by a space.
					name = adapter.view.addonInfos.get(j).name + " "	+ versionName;
					break;
				}
			}
			
			Intent downloadIntent = new Intent("com.mx.garralia.MX_MESSAGE_BAR");
			downloadIntent.putExtra("pending_action", "com.mx.garralia.DOWNLOAD");
			downloadIntent.putExtra("type", "broadcast");
			downloadIntent.putExtra("url", downUrl);
			downloadIntent.putExtra("filename", name);
			downloadIntent.putExtra("cmdtext", adapter.view.getResources().getString(R.string.addon_goto_install));
			downloadIntent.putExtra("message", name + adapter.view.getResources().getString(R.string.addon_ready_install));
			ActionBroadcastManager.getInstance().sendGlobalBroadcast(downloadIntent);			
		}
		AddonBase mainViewAddon;

		// This launch step runs whether or not the download broadcast was sent.
		mainViewAddon = AddonUtils.findMainViewAddon(addon.getPackageName());
		if (mainViewAddon != null) {
			mainViewAddon.launch(adapter.view.getActivity(), null);
		}
	}
}
