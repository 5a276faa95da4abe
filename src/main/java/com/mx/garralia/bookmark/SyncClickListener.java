package com.mx.garralia.bookmark;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.mx.account.AccountManager;
import com.mx.garralia.R;
import com.mx.garralia.account.AccountActivity;

/**
 * Signed-in users start a manual sync (the second argument is false). Guests see a toast and are
 * sent to the account screen.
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
			
			Intent i = new Intent(toolbar.getContext(), AccountActivity.class);
			toolbar.getContext().startActivity(i);
		}
	}
}
