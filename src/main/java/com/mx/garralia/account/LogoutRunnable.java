/*
 * Carries out logout after confirmation. It stops sync and any login in progress, clears user data
 * if the box is ticked, clears cloud tasks and notifications, then logs out. Only after that does
 * it switch the UI to the login form and send the LOGOUT broadcast.
 */
package com.mx.garralia.account;

import android.content.Intent;

import com.mx.account.AccountManager;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.cloud.resend.ResendManager;
import com.mx.garralia.widget.MxProgressDialog;
import com.mx.braretro.ActionBroadcastManager;

final class LogoutRunnable implements Runnable {

	final LogoutConfirmListener confirmListener;
	final MxProgressDialog progressDialog;

	LogoutRunnable(LogoutConfirmListener logoutConfirmListener, MxProgressDialog pd) {
		this.confirmListener = logoutConfirmListener;
		this.progressDialog = pd;
	}

	public final void run() {
		confirmListener.activity.stopTabSync();
		confirmListener.activity.cancelLogin();
		// The checkbox is read when this runnable runs, about 50 ms after the confirm click.
		if (confirmListener.clearDataCheckBox.isChecked()) {
			AccountManager.getInstance().clearUserData();
		}
		CloudTransferHelper.clearRunningTasks(confirmListener.activity);

        ResendManager.getInstance().cancelNotifications();

        // logout clears the "login" preference with commit(), so it is false before the LOGOUT
        // broadcast is sent.
        AccountManager.getInstance().logout();
		// The progress dialog and the login form are handled only after logout() returns, and the
		// broadcast is the last step.
		progressDialog.dismiss();
		confirmListener.activity.showLoginForm();
		Intent intent = new Intent("com.mx.garralia.LOGOUT");
		ActionBroadcastManager.getInstance().sendGlobalBroadcast(intent);
	}
}
