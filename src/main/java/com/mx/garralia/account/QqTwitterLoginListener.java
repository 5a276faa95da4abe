/*
 * Click handler for one social-login button. It picks a request-token endpoint and command name by
 * AppConfig.location and records statistics event 19 with sub-value 2 or 4 to match.
 */
package com.mx.garralia.account;

import android.view.View;

import com.mx.garralia.AppConfig;
import com.mx.garralia.statistics.StatisticsManager2;

final class QqTwitterLoginListener implements View.OnClickListener {

	final AccountActivity activity;

	QqTwitterLoginListener(AccountActivity accountActivity) {
		this.activity = accountActivity;
	}

	public final void onClick(View view) {
		// The location is lowercased first, so "zh_CN" and "ZH_CN" both take the first branch and
		// anything else, such as "en_US", takes the second.
		if (AppConfig.location.toLowerCase().startsWith("zh_cn")) {
			activity.requestToken("https://sns.user.vendor-cn.example/v1/request_token?command=", "QQWeiBoRequestTokenV2");
			StatisticsManager2.getInstance().recordEvent(19, 2);
		} else {
			activity.requestToken("https://sns.user.vendor.example/v1/request_token?command=", "TwitterRequestToken");
			StatisticsManager2.getInstance().recordEvent(19, 4);
		}
	}
}
