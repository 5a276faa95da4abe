/*
 * Click handler for one social-login button. It picks a request-token endpoint and command name by
 * AppConfig.location and records statistics event 19 with sub-value 1 or 3 to match.
 */
package com.mx.garralia.account;

import android.view.View;

import com.mx.garralia.AppConfig;
import com.mx.garralia.statistics.StatisticsManager2;

final class SinaFacebookLoginListener implements View.OnClickListener {
	SinaFacebookLoginListener(AccountActivity accountActivity) {
		activity = accountActivity;
	}

	public final void onClick(View view) {
		// Because of the lowercasing, any location starting with zh_CN in any case takes the first
		// branch and all others take the second.
		if (AppConfig.location.toLowerCase().startsWith("zh_cn")) {
			activity.requestToken("https://sns.user.vendor-cn.example/v1/request_token?command=", "SinaWeiBoRequestToken");
			StatisticsManager2.getInstance().recordEvent(19, 1);
		} else {
			activity.requestToken("https://sns.user.vendor.example/v1/request_token?command=", "FacebookRequestToken");
			StatisticsManager2.getInstance().recordEvent(19, 3);
		}
	}
	
	final AccountActivity activity;
}
