/*
 * Catalogue page whose loading runs in stages. doLoadUrl defers to an idle handler, parseAddons
 * feeds the text to a streaming parser callback, and each parsed entry and its progress are posted
 * to the main thread through loadAddonItem. Icons are fetched as one batch on the async queue and
 * stored in the adapter before a redraw. The rows, adapter, list view and main-looper handler are
 * package fields shared with these helper tasks.
 */
package com.mx.garralia.addons;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ListView;

import com.mx.braretro.AsyncQueue;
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

/**
 * mx://addons/market, the add-on catalogue: the entries of the server config's "addons" resource
 * that this app and system version can run (VersionCheckTask), each with icon, name, version,
 * size, description and a button that says Download, Update (the installed version is older) or
 * Installed. The button and a row tap download the add-on's package.
 */
public class MxAddonsListClientView extends MxBrowserClientView
{
	/** The rows, filled by AddonListAdapter.addAddon. */
	final ArrayList<AddonInfo>	addons	= new ArrayList<AddonInfo>();
	final AddonListAdapter		adapter;
	final ListView				listView;
	/**
	 * Bound to the main looper, so tasks posted from parsing or from the async queue touch the
	 * list on the UI thread.
	 */
	final Handler				handler	= new Handler(Looper.getMainLooper());


	public MxAddonsListClientView(MxActivity<?> activity, TabListener listener)
	{
		super(activity, listener);
		adapter = new AddonListAdapter(this);
		listView = new ListView(activity);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ListItemClickListener(this));
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Reads the catalogue once the main thread is idle (LoadAddonsIdleHandler). */
	@Override
	protected void doLoadUrl(String url)
	{
		notifyLoadStart();
		// The idle handler runs once this thread's queue has no pending messages, so the page can
		// appear before reading starts.
		Looper.myQueue().addIdleHandler(new LoadAddonsIdleHandler(this));
	}

	@Override
	public String getTitle()
	{
		return getContext().getString(R.string.addon_market_title);
	}

	/** Redraws the buttons, since an add-on may have been installed meanwhile. */
	@Override
	public void onActive()
	{
		super.onActive();
		adapter.notifyDataSetChanged();
	}

	/** Parses the catalogue's text; without one the page just finishes loading. */
	static void parseAddons(MxAddonsListClientView view, String data)
	{
		if (data == null)
		{
			view.notifyLoadFinish();
			return;
		}
		try
		{
			// The text is turned back into a UTF-8 byte stream because StreamCallback parses input
			// streams.
			new StreamCallback(new AddonsListParseCallback(view)).parse(new ByteArrayInputStream(data.getBytes("UTF-8")));
		}
		catch (Exception e)
		{
			// On a parse error the load is finished here, so the page does not stay in its loading
			// state.
			DebugLog.error();
			view.notifyLoadFinish();
		}
	}

	/** Adds the entry if this app can run it, and reports the progress. */
	static void loadAddonItem(MxAddonsListClientView view, AddonInfo addonInfo, int progress)
	{
		// Both tasks are posted in order to the main handler, so the version check for an entry
		// runs before its progress report.
		view.handler.post(new VersionCheckTask(view, addonInfo));
		view.handler.post(new ClientViewListenerTask(view, progress));
	}

	static void loadIcons(MxAddonsListClientView view, ArrayList<String> urls)
	{
		// An empty batch posts nothing, which avoids a pointless redraw.
		if (urls.isEmpty())
		{
			return;
		}
		AsyncQueue.getInstance();
		AsyncQueue.post(new AddonIconLoadTask(view, urls));
	}

	/**
	 * Downloads the add-on's package. From a row tap (openDetail) an entry with a detail page
	 * opens that page in a new tab instead.
	 */
	static void onAddonClick(MxAddonsListClientView view, AddonInfo addonInfo, boolean openDetail)
	{
		if (openDetail && !TextUtils.isEmpty(addonInfo.detailUrl))
		{
			view.openNewUrl(AppConfig.getInstance().normalizeUrl(addonInfo.detailUrl), true);
			return;
		}
		if (TextUtils.isEmpty(addonInfo.downloadUrl))
		{
			return;
		}
		String downUrl = AppConfig.getInstance().normalizeUrl(addonInfo.downloadUrl);
		view.showToastMessage(view.getResources().getString(R.string.addon_start_download));
		// The file is named from the name and the version name, so "Reader" at "1.2" downloads as
		// "Reader1.2.apk".
		DownloadHelper.startQuietDownload(view.getActivity(), downUrl, addonInfo.name + addonInfo.versionName + ".apk");
	}
}
