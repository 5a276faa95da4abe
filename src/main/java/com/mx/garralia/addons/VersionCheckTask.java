/*
 * Runnable that adds an AddonInfo to the online list adapter only when this app's version code and
 * SDK version meet the addon's minimums.
 */
package com.mx.garralia.addons;

import com.mx.garralia.AppConfig;

final class VersionCheckTask implements Runnable
{
	final MxAddonsListClientView	owner;
	final AddonInfo					addon;


	VersionCheckTask(MxAddonsListClientView pOwner, AddonInfo a)
	{
		owner = pOwner;
		addon = a;
	}

	public final void run()
	{
		// Both limits are inclusive: with supportFrom 10, app version 10 passes and 9 is skipped,
		// and the same applies to supportSdk.
		if (AppConfig.versionCode >= addon.supportFrom && AppConfig.sdkVersion >= addon.supportSdk)
		{
			owner.adapter.addAddon(addon);
		}
	}
}
