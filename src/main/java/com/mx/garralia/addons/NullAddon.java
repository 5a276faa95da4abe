/*
 * Addon with no content: name, icon, package name and version name are null, version code is 0,
 * and close does nothing.
 */
package com.mx.garralia.addons;

import android.content.Context;
import android.graphics.drawable.Drawable;

final class NullAddon extends Addon
{

	final MxExistsAddonsClientView	view;


	NullAddon(MxExistsAddonsClientView pOwner, Context context)
	{
		super(context);
		view = pOwner;
	}

	public final String getName()
	{
		return null;
	}

	public final Drawable getIcon()
	{
		return null;
	}

	public final String getPackageName()
	{
		return null;
	}

	public final int getVersionCode()
	{
		// Version code 0, unlike the -1 the online list uses for "not installed".
		return 0;
	}

	public final String getVersionName()
	{
		return null;
	}

	public final void close()
	{
	}

}
