/*
 * Tapping a row on the installed-addons screen records that addon as the view's selectedAddon and
 * launches the package's "main_view" addon when one is registered.
 */
package com.mx.garralia.addons;

import android.view.View;
import android.widget.AdapterView;

final class ExistsItemClickListener implements AdapterView.OnItemClickListener
{
	final MxExistsAddonsClientView	view;


	ExistsItemClickListener(MxExistsAddonsClientView owner)
	{
		this.view = owner;
	}

	public final void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
	{
		// Stored first so the context menu and other handlers act on this addon; nothing is
		// launched when there is no main-view addon.
		this.view.selectedAddon = (Addon) parent.getAdapter().getItem(position);
		AddonBase mainViewAddon;

		mainViewAddon = AddonUtils.findMainViewAddon(this.view.selectedAddon.getPackageName());
		
		if(mainViewAddon != null) {
			mainViewAddon.launch(this.view.getContext(), null);
		}
		
	}

}
