/*
 * Click handler shared by every row button in the online addon list; it forwards the clicked addon
 * to the owning view's click logic.
 */
package com.mx.garralia.addons;

import android.view.View;

final class AddonButtonClickListener implements View.OnClickListener
{
	final AddonListAdapter	adapter;


	AddonButtonClickListener(AddonListAdapter adapter)
	{
		this.adapter = adapter;
	}

	public final void onClick(View v)
	{
		// The adapter stores the row's AddonInfo as the button tag in getView, so the tag here is
		// the addon for that row.
		AddonInfo addonInfo = (AddonInfo) v.getTag();
		MxAddonsListClientView.onAddonClick(this.adapter.owner, addonInfo, false);
	}
}
