/*
 * Idle handler that starts loading the online addon list once the main thread's message queue is
 * idle.
 */
package com.mx.garralia.addons;

import android.os.MessageQueue;

import com.mx.garralia.AppSettings;

final class LoadAddonsIdleHandler implements MessageQueue.IdleHandler
{
	final MxAddonsListClientView	view;


	LoadAddonsIdleHandler(MxAddonsListClientView pOwner)
	{
		view = pOwner;
	}

	public final boolean queueIdle()
	{
		// Reports 20% progress before parsing the stored "addons" data.
		this.view.notifyUpdateProgress(20);
		MxAddonsListClientView.parseAddons(this.view, AppSettings.getInstance().getData("addons"));
		// Returning false removes this handler after its first run, so the list is loaded once per
		// registration.
		return false;
	}

}
