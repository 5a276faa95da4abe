/*
 * Guards the upload box: checking it as a guest shows a sign-in dialog and unchecks the box again;
 * other changes do nothing.
 */
package com.mx.garralia.download;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mx.account.AccountManager;
import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudTransferHelper;

final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {
	final Activity activity;
	final CheckBox checkBox;

	CheckBoxListener(Activity activity, CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		if(checked) {
			AccountManager.init();
			if(AccountManager.isGuest()) {
				CloudTransferHelper.showTransferDialog(activity, R.string.transfer_upload_need_login_title, R.string.transfer_upload_need_login_message);
				// That reset calls this listener again with false, which returns at once.
				checkBox.setChecked(false);
			}
		}
	}
}
