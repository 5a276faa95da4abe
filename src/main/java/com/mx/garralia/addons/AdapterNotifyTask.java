/*
 * Runnable that makes the list view's adapter redraw its rows when posted, e.g. to the UI thread.
 */
package com.mx.garralia.addons;

final class AdapterNotifyTask implements Runnable
{
	final MxAddonsListClientView	view;


	AdapterNotifyTask(MxAddonsListClientView pOwner)
	{
		view = pOwner;
	}

	public final void run()
	{
		view.adapter.notifyDataSetChanged();
	}
}
