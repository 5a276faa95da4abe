/*
 * Adapter that shows the owner's list of AddonInfo entries as AddonItemView rows and picks each
 * row's button state from the installed version. The list is owned by MxAddonsListClientView, and
 * the adapter only reads it or appends to it through addAddon. Icons are looked up in a URL-keyed
 * cache that putIcon fills once downloads finish.
 */
package com.mx.garralia.addons;

import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mx.garralia.R;

import java.util.HashMap;

final class AddonListAdapter extends BaseAdapter
{
	final MxAddonsListClientView	owner;
	/**
	 * Maps icon URL to drawable; a key with a null value is treated the same as a missing key and
	 * the default logo is shown.
	 */
	HashMap<String, Drawable>		iconCache	= new HashMap<String, Drawable>();
	View.OnClickListener			clickListener;


	AddonListAdapter(MxAddonsListClientView pOwner)
	{
		clickListener = new AddonButtonClickListener(this);
		owner = pOwner;
	}

	public final int getCount()
	{
		return owner.addons.size();
	}

	public final void unregisterDataSetObserver(DataSetObserver observer)
	{
		// Skips null observers so the base class is never handed one.
		if (observer != null)
		{
			super.unregisterDataSetObserver(observer);
		}
	}

	public final Object getItem(int position)
	{
		return owner.addons.get(position);
	}

	public final long getItemId(int position)
	{
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	public final void addAddon(AddonInfo addon)
	{
		// AddonInfo defines no equals, so contains compares references and only the same object is
		// rejected as a duplicate.
		if (!owner.addons.contains(addon))
		{
			owner.addons.add(addon);
			notifyDataSetChanged();
		}
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		Object view;
		// A null convertView means no row is available to recycle, so a new AddonItemView is
		// built.
		if (convertView == null)
		{
			view = new AddonItemView(owner, owner.getContext());
		}
		else
		{
			view = (AddonItemView) convertView;
		}
		((AddonItemView) view).button.setEnabled(true);
		AddonInfo addonInfo = (AddonInfo) getItem(position);
		((AddonItemView) view).setTag(addonInfo);
		((AddonItemView) view).button.setTag(addonInfo);
		((AddonItemView) view).title.setText(addonInfo.name);
		((AddonItemView) view).version.setText(addonInfo.versionName);
		if (iconCache.containsKey(addonInfo.iconUrl) && iconCache.get(addonInfo.iconUrl) != null)
		{
			((AddonItemView) view).icon.setImageDrawable(iconCache.get(addonInfo.iconUrl));
		}
		else
		{
			((AddonItemView) view).icon.setImageResource(R.drawable.addon_logo);
		}
		((AddonItemView) view).description.setText(addonInfo.shortDescription);
		((AddonItemView) view).size.setText(addonInfo.appSize);

		// -1 marks "not installed"; any installed addon's version code replaces it.
		int versionCode = -1;
		Addon addon = AddonManager.getInstance().getAddon(addonInfo.packageName);
		if (addon != null)
		{
			versionCode = addon.getVersionCode();
		}
		((AddonItemView) view).button.setOnClickListener(clickListener);
		int txtId = R.string.addon_download;

		// Example: installed 3 and listed 5 shows "update", installed 5 and listed 5 shows
		// "installed" with the button disabled, and no installed addon shows "download".
		if (versionCode >= 0)
		{
			if (versionCode < addonInfo.versionCode)
			{
				txtId = R.string.addon_update;
			}
			else
			{
				txtId = R.string.addon_installed;
				((AddonItemView) view).button.setEnabled(false);
				((AddonItemView) view).button.setOnClickListener(null);
			}
		}
		else
		{
			txtId = R.string.addon_download;
		}
		((AddonItemView) view).button.setText(txtId);
		return (View) view;
	}

	public final void putIcon(String url, Drawable icon)
	{
		iconCache.put(url, icon);
	}
}
