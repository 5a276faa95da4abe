/*
 * Background task that looks up a stored account. execute turns the account name into a key with
 * AccountManager, queries with that key, and passes the result to the MxTask base through
 * setResult.
 */
package com.mx.garralia.account;

import android.os.Handler;

import com.mx.account.AccountManager;
import com.mx.braretro.MxTask;

final class AccountLoadTask extends MxTask {

    final AccountActivity activity;
    final String accountName;

	AccountLoadTask(AccountActivity accountActivity, Handler hanlder, String accountName) {
		super(hanlder, 8388620);
		this.activity = accountActivity;
		this.accountName = accountName;
	}

	@Override
	protected final void execute() {
		// Encoding comes first because queryAccount takes the encoded key, not the raw account
		// name.
		String key = AccountManager.getInstance().encodeAccount(accountName);
		setResult(AccountManager.getInstance().queryAccount(key));
	}	

}
