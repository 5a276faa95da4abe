/*
 * Positive-button handler of the logout confirmation dialog. It cancels resend notifications,
 * shows a progress dialog and schedules LogoutRunnable, which reads this listener's activity and
 * checkbox fields to carry out the logout.
 */
package com.mx.garralia.account;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.mx.garralia.R;
import com.mx.garralia.cloud.resend.ResendManager;
import com.mx.garralia.widget.MxProgressDialog;

final class LogoutConfirmListener implements DialogInterface.OnClickListener {

	final AccountActivity activity;
	final CheckBox clearDataCheckBox;

	LogoutConfirmListener(AccountActivity activity, CheckBox dataBox) {
		this.activity = activity;
		this.clearDataCheckBox = dataBox;
	}

	public final void onClick(DialogInterface dialog, int which) {
		ResendManager.getInstance().cancelNotifications();
		String msg = activity.getString(R.string.logout_waiting_msg);
		MxProgressDialog pd = MxProgressDialog.createAndShow(activity, null, msg, false);
		// The logout work runs 50 ms later on the activity's notify handler instead of inside this
		// click callback. That runnable reads the clear-data checkbox when it executes, not at the
		// time of the click.
		activity.getNotifyHandler().postDelayed(new LogoutRunnable(this, pd), 50L);
		dialog.dismiss();
	}
}
