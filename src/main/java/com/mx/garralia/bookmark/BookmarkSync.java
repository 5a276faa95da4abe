/*
 * A process-wide singleton that listens for two broadcast actions and starts the shared
 * BookmarkSyncTask on its own. The first getInstance call fixes the context and registers both
 * listeners; later calls ignore their argument. scheduleSync sets up the repeating sync broadcast.
 * Either broadcast starts a sync only when the account has sync enabled and the policy is
 * Auto_WIFI; the repeating one also requires the current network type to be Wi-Fi.
 */
package com.mx.garralia.bookmark;

import android.content.Context;
import android.content.Intent;

import com.mx.account.AccountManager;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.preferences.SyncPolicy;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.ActionReceiver;

public final class BookmarkSync implements ActionReceiver
{
	private static BookmarkSync instance = null;
	private BookmarkSyncTask syncTask;
	private boolean scheduled = false;
	private Context context;
	
	private BookmarkSync(Context context)
	{
		this.context = context;
		ActionBroadcastManager.getInstance().registerListener(
				"com.mx.service.SYNC_MXFAV", this);
		
		ActionBroadcastManager.getInstance().registerListener(
				"com.mx.action.wifi.enabled", this);
	}
	
	/**
	 * Synchronized so that two threads cannot both build, and register, an instance.
	 */
	public static synchronized BookmarkSync getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new BookmarkSync(context);
		}
		return instance;
	}
	
	/**
	 * Schedules the repeating sync broadcast; the flag makes it happen at most once per instance.
	 */
	public void scheduleSync()
	{
		if (!scheduled) 
		{
			ActionBroadcastManager.getInstance().scheduleRepeatingBroadcast(
					"com.mx.service.SYNC_MXFAV");

			scheduled = true;
		}
	}
	
	@Override
	public void onReceiveAction(Context context, Intent intent) {
		if (AccountManager.getInstance().isSyncEnabled()) 
		{
			if (intent.getAction().equals("com.mx.action.wifi.enabled")) 
			{
				if (BrowserPreferences.getInstance().syncPolicy == SyncPolicy.Auto_WIFI)
				{
					syncTask = BookmarkSyncTask.getInstance();
					syncTask.startSync(this.context, true);
				}
			}
			else if(intent.getAction().equals("com.mx.service.SYNC_MXFAV"))
			{
				if (this.context != null) {
					int network = NetworkUtils.getNetworkType(this.context);
					SyncPolicy policy = BrowserPreferences.getInstance().syncPolicy;
					if (network != NetworkUtils.NETWORK_NONE && network == NetworkUtils.NETWORK_WIFI
							&& policy == SyncPolicy.Auto_WIFI) {
						syncTask = BookmarkSyncTask.getInstance();
						syncTask.startSync(this.context, true);
					}
				}
			}
		}
	}
}
