/*
 * Wraps a PackageInfo with the Context needed to reach the package manager; name, version and
 * package name are read on each call, while the icon is loaded once and cached.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

/**
 * An installed add-on package as the add-on screens show it: name, icon and version read from the
 * package manager. AddonManager.getAddon finds one by its package name.
 */
class Addon
{
	final Context		context;
	final PackageInfo	packageInfo;
	private Drawable	icon	= null;


	/**
	 * Leaves packageInfo null, so isInstalled() is false and the other getters, which read
	 * packageInfo, need the two-argument form.
	 */
	Addon(Context context)
	{
		this(context, null);
	}

	Addon(Context context, PackageInfo packageInfo)
	{
		this.context = context;
		this.packageInfo = packageInfo;
	}

	/** The application's label. */
	public String getName()
	{
		return packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
	}

	public Drawable getIcon()
	{
		if (icon == null)
		{
			icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
		}
		return icon;
	}

	public String getPackageName()
	{
		return packageInfo.packageName;
	}

	public int getVersionCode()
	{
		return packageInfo.versionCode;
	}

	public String getVersionName()
	{
		return packageInfo.versionName;
	}

	/** True while the package is on the device. */
	public boolean isInstalled()
	{
		return packageInfo != null;
	}

	/** Drops the loaded icon. */
	public void close()
	{
		// The next getIcon() loads the icon again.
		icon = null;
	}
}
