/*
 * Confirm handler that blanks one user's stored value in the current account's cloud preferences,
 * then dismisses the dialog.
 */
package com.mx.garralia;

import android.app.Activity;
import android.content.DialogInterface;

import com.mx.account.AccountManager;
import com.mx.garralia.cloud.CloudPreferences;

final class ClearUserCacheListener implements DialogInterface.OnClickListener
{
    final Activity activity;
    final String userName;
    final BrowserDialogs owner;

    ClearUserCacheListener(BrowserDialogs owner, Activity activity, String userName)
    {
        this.owner = owner;
        this.activity = activity;
        this.userName = userName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
    	Activity csActivity = activity;
    	
    	AccountManager.getInstance();
        // For a userName of "x1" the key is "usndx1". The value is overwritten with an empty
        // string rather than removed, and commit writes it synchronously.
        CloudPreferences.getPreferences(csActivity, AccountManager.getUserId(), true).edit().putString((new StringBuilder("usnd")).append(userName).toString(), "").commit();
        dialog.dismiss();
    }
}
