/*
 * Any click on the footer opens the catalogue page through the page's openNewUrl; the listener
 * holds only the adapter.
 */
package com.mx.garralia.addons;

import android.view.View;

/**
 * The footer of the installed add-ons list opens the catalogue (mx://addons/market).
 */
final class EmptyFooterClickListener implements View.OnClickListener
{
	final ExistsAddonAdapter	adapter;


	EmptyFooterClickListener(ExistsAddonAdapter adapter)
	{
		this.adapter = adapter;
	}

	public final void onClick(View v)
	{
		adapter.view.openNewUrl("mx://addons/market");
	}
}
