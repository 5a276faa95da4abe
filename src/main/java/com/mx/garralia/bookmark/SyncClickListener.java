/*
 * Handles the toolbar's sync button by branching on the account's guest status, storing the
 * started task in the toolbar's syncTask field.
 */
package com.mx.garralia.bookmark;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.mx.account.AccountManager;
import com.mx.garralia.BrowserDialogs;
import com.mx.garralia.R;

/**
 * Signed-in users start a manual sync (the second argument is false). Guests see a toast and the
 * sign-in or go-on-as-guest prompt.
 */
final class SyncClickListener implements View.OnClickListener
{
	final BookmarkToolbar toolbar;
	
	SyncClickListener(BookmarkToolbar toolbar)
	{
		this.toolbar = toolbar;
	}

	public final void onClick(View v)
	{
		if (!AccountManager.getInstance().isGuest())
		{
			toolbar.syncTask = BookmarkSyncTask.getInstance();
			toolbar.syncTask.startSync(toolbar.getContext(), false);
		}
		else
		{
			Toast.makeText(
					toolbar.getContext(),
					toolbar.getContext().getString(R.string.no_sign_in_alert),
					Toast.LENGTH_SHORT).show();
			
			// The toolbar's context is cast to Activity, so the toolbar must have been built with
			// an Activity context; the dialog shows the account name, the alert string and the tip
			// string.
			BrowserDialogs.getInstance().createTwoLineDialog((Activity) toolbar.getContext(),
					AccountManager.getInstance().getAccountName(),
					toolbar.getContext().getString(R.string.no_sign_in_alert),
					toolbar.getContext().getString(R.string.bookmark_sync_login_tip)).show();
		}
	}
}
