/*
 * Context menu for the installed-addons screen, acting on the view's selectedAddon. onCreateMenu
 * picks one of two menu resources and removes entries that don't apply, and onItemSelected handles
 * adding to quick dial, opening the main view, or starting an update download. Every selection,
 * handled or not, is reported to the statistics manager with event 11 and the command id.
 */
package com.mx.garralia.addons;

import android.view.ContextMenu;
import android.widget.Toast;

import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.navigation.QuickDialDao;
import com.mx.garralia.statistics.StatisticsManager2;
import com.mx.garralia.util.DebugLog;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.MxMenuInflater;
import com.mx.braretro.CommandItem;

final class ExistsContextMenuListener implements ContextMenuCreator
{
	final MxExistsAddonsClientView	view;


	ExistsContextMenuListener(MxExistsAddonsClientView owner)
	{
		view = owner;
	}

	public final void onItemSelected(CommandItem cmdItem, ContextMenu.ContextMenuInfo menuInfo)
	{
		switch (cmdItem.getCommandId())
		{
			// The package name is used as the quick-dial URL, so an addon already added there is
			// detected by that value.
			case R.id.addon_add_to_quick_dial:
				if (QuickDialDao.containsUrl(view.selectedAddon.getPackageName()))
				{
					Toast.makeText(view.getActivity(), view.getActivity().getText(R.string.NavPage_AlearyExist), Toast.LENGTH_SHORT).show();
					break;
				}
				else
				{
					long itemId = QuickDialDao.addQuickDialWithDrawable(view.selectedAddon.getName(), view.selectedAddon.getPackageName(),
							view.selectedAddon.getIcon());

					// -1 is treated as a failed insert, and no toast is shown in that case.
					if (itemId != -1)
					{
						Toast.makeText(view.getActivity(), view.getActivity().getText(R.string.NavPage_Add), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.addon_open:
				AddonBase mainViewAddon;

				mainViewAddon = AddonUtils.findMainViewAddon(view.selectedAddon.getPackageName());
				if (mainViewAddon != null)
				{
					mainViewAddon.launch(view.getActivity(), null);
				}
				break;
			case R.id.addon_update:
				// The first catalogue entry with the same package name, ignoring case, supplies
				// the download URL; with no match, nothing is downloaded.
				String downPackageName = view.selectedAddon.getPackageName();
				int size = view.addonInfos.size();
				for (int j = 0; j < size; j++)
				{
					if (downPackageName.equalsIgnoreCase(view.addonInfos.get(j).packageName))
					{
						String downUrl = AppConfig.getInstance().normalizeUrl(view.addonInfos.get(j).downloadUrl);
						String tag = MxExistsAddonsClientView.TAG;
						String logMessage = "downUrl=" + downUrl;
						// tag and logMessage are built here but are not passed to DebugLog.trace.
						DebugLog.trace();
						view.showToastMessage(view.getResources().getString(R.string.addon_start_update));
						// The saved file name is the catalogue name joined directly with the
						// version name plus ".apk", with no separator.
						DownloadHelper.startQuietDownload(view.getActivity(), downUrl, view.addonInfos.get(j).name + view.addonInfos.get(j).versionName + ".apk");
						break;
					}
				}
				break;
			default:
				break;
		}
		// This runs after the switch for every command id, including ones the switch ignores.
		StatisticsManager2.getInstance().onEvent(11, cmdItem.getCommandId());
	}

	public final boolean onCreateMenu(MxListPopup menu, ContextMenu.ContextMenuInfo menuInfo)
	{
		// View.isInstalled selects the menu resource with update entries.
		if (MxExistsAddonsClientView.isInstalled(view, view.selectedAddon))
		{
			new MxMenuInflater(view.getContext()).inflate(R.xml.cm_update_exists_apps, menu);
		}
		else
		{
			new MxMenuInflater(view.getContext()).inflate(R.xml.cm_exists_apps, menu);
		}
		// Without a main-view addon there is nothing to open or pin, so both entries are removed.
		if (AddonUtils.findMainViewAddon(view.selectedAddon.getPackageName()) == null)
		{
			menu.removeItemById(R.id.addon_open);
			menu.removeItemById(R.id.addon_add_to_quick_dial);
		}
		// Quick dial is also dropped for addons not installed; removing an item already removed in
		// the step above is simply repeated.
		if (!view.selectedAddon.isInstalled())
		{
			menu.removeItemById(R.id.addon_add_to_quick_dial);
		}
		return true;
	}

}
