/*
 * Runnable that, when run, stores false in the given preferences under the hashed form of its key.
 * It commits synchronously, so the write is finished before run returns.
 */
package com.mx.garralia.navigation;

import android.content.SharedPreferences;

import com.mx.garralia.util.HashUtils;

final class PrefResetTask implements Runnable {
	final SharedPreferences preferences;
	final String key;

	PrefResetTask(SharedPreferences preferences, String key) {
		this.preferences = preferences;
		this.key = key;
	}

	@Override
	public final void run() {
		String encoded = HashUtils.hash(this.key.getBytes());
		this.preferences.edit().putBoolean(encoded, false).commit();
	}
}
