/*
 * Installed add-ons page driven by ExistsHandler messages: 100 is sent on load, activation and
 * reload, and 200 once the catalogue has been parsed into addonInfos. reloadInstalled rebuilds the
 * private installed list from AddonManager, and refreshList copies it into the rows with a footer.
 * Row listeners act on selectedAddon or call downloadAddon. All lists are plain fields shared with
 * the handler, adapter and listeners.
 */
package com.mx.garralia.addons;

import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mx.braretro.CommandItem;
import com.mx.braretro.MxListPopup;
import com.mx.braretro.MxActivity;
import com.mx.braretro.xml.StreamCallback;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserClientView;
import com.mx.garralia.R;
import com.mx.garralia.TabListener;
import com.mx.garralia.download.DownloadHelper;
import com.mx.garralia.util.DebugLog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * mx://addons/installed, the installed add-ons: one row per add-on package (AddonManager's
 * extension points) with its icon, name and version, an update mark when the catalogue (the
 * "addons" resource) lists a newer version, and remove, download and more buttons; the last row
 * opens the catalogue. A tap opens the add-on's main view; a long press or the more button opens
 * the menu of ExistsContextMenuListener (open, add to quick dial, update).
 */
public class MxExistsAddonsClientView extends MxBrowserClientView implements AdapterView.OnItemLongClickListener
{
	static final String TAG = "MxExistsAddonsClientView";

	/** The rows: the installed add-ons and a NullAddon for the footer. */
	final ArrayList<Addon>		addons		= new ArrayList<Addon>();
	/** The catalogue's entries. */
	final ArrayList<AddonInfo>	addonInfos	= new ArrayList<AddonInfo>();
	final ExistsAddonAdapter	adapter;
	final ExistsHandler			handler;
	final ListView				listView;
	final ContextMenuCreator	contextMenuCreator;
	/** The add-on of the last tap, long press or more button. */
	Addon						selectedAddon;

	/**
	 * Holds the packages found by reloadInstalled; it is kept apart from addons so the rows change
	 * only when refreshList runs.
	 */
	private final ArrayList<Addon>	installed	= new ArrayList<Addon>();


	public MxExistsAddonsClientView(MxActivity<?> activity, TabListener listener)
	{
		super(activity, listener);
		handler = new ExistsHandler(this);
		adapter = new ExistsAddonAdapter(this);
		contextMenuCreator = new ExistsContextMenuListener(this);
		listView = new ListView(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ExistsItemClickListener(this));
		listView.setOnItemLongClickListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void doLoadUrl(String url)
	{
		handler.sendEmptyMessage(100);
	}

	@Override
	public String getTitle()
	{
		return getContext().getString(R.string.addon_installed_title);
	}

	/** Each time the page is shown the add-ons are read again. */
	@Override
	public void onActive()
	{
		super.onActive();
		handler.sendEmptyMessage(100);
	}

	@Override
	public void reload()
	{
		handler.sendEmptyMessage(100);
	}

	/** Finds the installed add-on packages again (ExistsHandler, message 100). */
	static void reloadInstalled(MxExistsAddonsClientView view)
	{
		for (int i = 0; i < view.installed.size(); i++)
		{
			// close is called on each old Addon before the list is cleared, since every reload
			// builds new ones.
			view.installed.get(i).close();
		}
		view.installed.clear();
		// Many extension points share one package, so a linked set leaves one row per package, in
		// first-loaded order.
		LinkedHashSet<String> packages = new LinkedHashSet<String>();
		ArrayList<AddonBase> points = AddonManager.getInstance().getAddons();
		for (int i = 0; i < points.size(); i++)
		{
			if (points.get(i).owner != null) // web apps have no package
			{
				packages.add(points.get(i).owner.getPackageName());
			}
		}
		for (String packageName : packages)
		{
			Addon addon = AddonManager.getInstance().getAddon(packageName);
			// A package removed since loading gives null and gets no row.
			if (addon != null)
			{
				view.installed.add(addon);
			}
		}
	}

	/** Reads the catalogue into addonInfos, then has the list refreshed (message 200). */
	static void parseAddons(MxExistsAddonsClientView view, String data)
	{
		// Old entries are cleared first, so a missing or unreadable catalogue leaves no stale
		// update marks.
		view.addonInfos.clear();
		if (data != null)
		{
			try
			{
				new StreamCallback(new ExistsParseCallback(view)).parse(new ByteArrayInputStream(data.getBytes("UTF-8")));
			}
			catch (Exception e)
			{
				DebugLog.error();
			}
		}
		// Message 200 is sent even after a failure, so the list still refreshes.
		view.handler.sendEmptyMessage(200);
	}

	/** True when the add-on's package is on the device now. */
	static boolean isInstalled(MxExistsAddonsClientView view, Addon addon)
	{
		// Asks the package manager afresh rather than relying on AddonManager's loaded points.
		return addon.getPackageName() != null && AddonManager.getInstance().getAddon(addon.getPackageName()) != null;
	}

	/** Rows: the installed add-ons and the footer. */
	void refreshList()
	{
		addons.clear();
		addons.addAll(installed);
		// The footer is always the last row, one past the installed add-ons.
		addons.add(new NullAddon(this, getContext()));
	}

	/** Downloads the catalogue's package of the add-on, if the catalogue lists it. */
	void downloadAddon(Addon addon)
	{
		for (int j = 0; j < addonInfos.size(); j++)
		{
			AddonInfo info = addonInfos.get(j);
			// Package names are compared ignoring case; the first matching catalogue entry wins
			// and the rest are skipped.
			if (addon.getPackageName().equalsIgnoreCase(info.packageName))
			{
				String downUrl = AppConfig.getInstance().normalizeUrl(info.downloadUrl);
				showToastMessage(getResources().getString(R.string.addon_start_update));
				DownloadHelper.startQuietDownload(getActivity(), downUrl, info.name + info.versionName + ".apk");
				break;
			}
		}
	}

	/** Shows the menu of the selected add-on. */
	void showContextMenu(View anchor)
	{
		// The page passes itself as both of the first two arguments to the main frame's menu
		// factory.
		MxListPopup menu = getActivity().getMainFrame().newContextMenu(this, this, null);
		// Null menu info is passed, so the add-on is known only through selectedAddon.
		if (contextMenuCreator.onCreateMenu(menu, null))
		{
			menu.populate();
			menu.showAtLocation(Gravity.CENTER, 0, 0);
		}
	}

	/** A long press on an add-on row selects it and shows its menu; the footer has none. */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		// With the footer as the last adapter row, a count of 3 leaves positions 0 and 1 as
		// add-ons; position 2 returns false, so the press is not consumed.
		if (position >= adapter.getCount() - 1)
		{
			return false;
		}
		selectedAddon = addons.get(position);
		showContextMenu(view);
		return true;
	}

	@Override
	public void onMxMenuItemClick(CommandItem item, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Menu picks are passed on, with their info, to the same creator that built the menu.
		contextMenuCreator.onItemSelected(item, menuInfo);
	}
}
