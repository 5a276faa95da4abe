/*
 * Blocks checking the cloud-save box for guest accounts. When the box turns on and the account is
 * a guest, it opens the cloud transfer dialog and unchecks the box again.
 */
package com.mx.garralia.multiplesdk;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mx.account.AccountManager;
import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudTransferHelper;

final class CloudSyncCheckListener implements CompoundButton.OnCheckedChangeListener {
	private final CheckBox checkBox;
	final MxWebClientView clientView;

	CloudSyncCheckListener(MxWebClientView clientView, CheckBox checkBox) {
		this.clientView = clientView;
		this.checkBox = checkBox;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			AccountManager.getInstance();
			if (AccountManager.isGuest()) {
				CloudTransferHelper.showTransferDialog(clientView.getActivity(), R.string.save, R.string.save_to_same);
				// Unchecking calls onCheckedChanged again with isChecked false, which does
				// nothing, so the callback does not loop.
				checkBox.setChecked(false);
			}
		}
	}
}
