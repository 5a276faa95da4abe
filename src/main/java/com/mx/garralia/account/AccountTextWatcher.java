/*
 * Text watcher for the login account field that refills the password field from AccountManager's
 * saved passwords whenever the account text changes.
 */
package com.mx.garralia.account;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.mx.account.AccountManager;
import com.mx.garralia.R;

final class AccountTextWatcher implements TextWatcher {
	AccountTextWatcher(AccountActivity accountActivity) {
		activity = accountActivity;
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on every edit, so each partial account string is looked up. A lookup that returns
		// null clears the password field instead of keeping the previous account's password.
		String account = s.toString();
		EditText pwdEdit = (EditText) activity.findViewById(R.id.login_edit_pwd);
		String pwd = AccountManager.getInstance().getSavedPassword(account);
		if (pwd != null) {
			pwdEdit.setText(pwd);
		} else {
			pwdEdit.setText("");
		}
	}

	public final void afterTextChanged(Editable s) {
	}

	final AccountActivity activity;
}
