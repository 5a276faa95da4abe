/*
 * Runnable that registers the activity as an account listener and then tries an automatic login at
 * most once per calendar day. It skips the attempt when the user is already logged in or no
 * connection is available, and it stores the date only after autoLogin has been called.
 */
package com.mx.garralia;

import android.content.Context;
import android.content.SharedPreferences;

import com.mx.account.AccountListener;
import com.mx.account.AccountManager;
import com.mx.garralia.cloud.CloudPreferences;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.util.ConnectivityUtils;

// 登录账号，一天一次

final class LoginDateRecorder implements Runnable {

    final MxBrowserActivity activity;

    LoginDateRecorder(MxBrowserActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Registration comes before the early returns, so it happens on every run, even when no
		// login is tried.
		AccountManager.getInstance().registerListener((AccountListener) activity);
		if (AccountManager.getInstance().isLoggedIn()) {
			return;
		}
		if (!ConnectivityUtils.isAvailable(activity)) {
			return;
		}
		
		Context context = activity.getApplicationContext();
		// The preferences are chosen by the account's user id.
		SharedPreferences sp = CloudPreferences.getPreferences(context, AccountManager.getInstance().getUserId());
		
		String currentDateString = NetworkUtils.getCurrentDate("yyyyMMdd");
		String dateString = sp.getString("login_date", "");
		// Dates are yyyyMMdd strings compared for equality, so any other stored day, or no stored
		// date at all, triggers the login.
		if (!(dateString.equals(currentDateString))) {
			AccountManager.getInstance().autoLogin();		
			sp.edit().putString("login_date", currentDateString).commit();			
		}
	}
}
