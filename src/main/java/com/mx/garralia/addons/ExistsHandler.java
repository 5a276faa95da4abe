/*
 * Main-thread handler for the installed-addons screen that acts on two message codes.
 */
package com.mx.garralia.addons;

import android.os.Handler;
import android.os.Message;

import com.mx.garralia.AppSettings;

final class ExistsHandler extends Handler
{
	final MxExistsAddonsClientView view;


	ExistsHandler(MxExistsAddonsClientView owner)
	{
		view = owner;
	}

	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			// 100 reloads the installed addons, then parses the stored "addons" catalogue data.
			case 100:
				MxExistsAddonsClientView.reloadInstalled(view);
				MxExistsAddonsClientView.parseAddons(view, AppSettings.getInstance().getData("addons"));
				break;
			// 200 rebuilds the list and then tells the adapter to redraw.
			case 200:
				view.refreshList();
				view.adapter.notifyDataSetChanged();
				break;

		}
	}

}
