/*
 * Forwards every tap on its view to the owning AccountActivity's handleLogin, whichever view was
 * clicked.
 */
package com.mx.garralia.account;

import android.view.View;

final class AccountActionListener implements View.OnClickListener {

	final AccountActivity activity;

	AccountActionListener(AccountActivity accountActivity) {
		activity = accountActivity;
	}

	public final void onClick(View view) {
		activity.handleLogin();
	}
}
