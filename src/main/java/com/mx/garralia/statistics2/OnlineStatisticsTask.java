/*
 * Reports the device as online to a statistics server and records the date of a successful report.
 * execute builds a GET url from device and app fields cached from AppConfig in the constructor,
 * picks the server by region, appends a vrf hash of the url plus signKey, and retries until a 200
 * response or three attempts. shouldSendToday compares the stored yyyyMMdd date with today and
 * stores today when they differ.
 */
package com.mx.garralia.statistics2;

import android.content.Context;
import android.os.Handler;

import com.mx.garralia.AppConfig;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.webutil.HttpClient3;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.braretro.MxTask;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.HashUtils;
import com.mx.garralia.util.PrefUtils;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public final class OnlineStatisticsTask extends MxTask {
	private final String statsUrlCn = "https://stats.cn.example/phone-1/online?";	// CN url
	private final String statsUrlCom = "https://stats.com.example/phone-1/online?";// COM url
	private final String imei;	// IMEI
	private final String appVersion;	// App version
	private final String language;	// Language
	private final String location;	// Location
	private final String packageName;	// Package name
	private final String systemName;	// System version
	private final String clientVersion = "1.2";
	private final String screenSize;// screen size
	
	/**
	 * Static, so the last constructed task sets the value every instance sends: 5 for tablets, 1
	 * otherwise.
	 */
	private static int deviceCode = 1;
	/**
	 * Set only after a 200 response and kept for the life of the process; isStatisticsSent returns
	 * it.
	 */
	private static boolean sentToday = false;
	private final String protocolVersion = "1.2";
	private final String signKey = "YOUR_STATS_SIGN_KEY";// appended to the url before hashing it
	private final int httpOk = 200;
	private Context context;

	public OnlineStatisticsTask(Context context, Handler handler) {
		super(handler, 8388611);
		this.context = context;
		
		imei = AppConfig.imei;
		appVersion = AppConfig.versionName;
		language = AppConfig.language;
		location = AppConfig.location;
		packageName = AppConfig.packageName;
		systemName = AppConfig.systemVersion;
		screenSize = AppConfig.screenSize;
		
		if (AppConfig.getInstance().isTablet()) {
			deviceCode = 5;
		} else {
			deviceCode = 1;
		}
	}

	@Override
	protected final void execute() {
		// Runs only under the id the constructor passes to super, and only when a network is
		// available.
		if(getId() != 8388611 || !NetworkUtils.isNetworkAvailable(this.context))
			return;
		
		// The loop runs at most three times: after failed attempts --retry gives 2, then 1, then 0
		// and stops. A null response leaves statusCode at its previous value.
		int retry = 3;
		int statusCode = -1;
		do {
			String url = "";
			// CN url
			if (AppConfig.getInstance().getRegion().equalsIgnoreCase("cn"))
				url += statsUrlCn;
			// COM url
			else
				url += statsUrlCom;

			url += "imie=" + imei;
			url += "&ver=" + appVersion;
			url += "&lan=" + language;
			url += "&loc=" + location;
			url += "&pn=" + packageName;
			url += "&sys=" + systemName;
			url += "&devid=" + deviceCode;
			url += "&vv=" + clientVersion;
			url += "&ss=" + screenSize;
			url += "&local_mac_address=" + AppConfig.macAddress;
			url += "&android_id=" + AppConfig.androidId;

			// The hash covers the whole url built so far followed by signKey, so any change in
			// parameter order or values changes vrf.
			url += "&vrf=" + HashUtils.hash((url + signKey));
			HttpResponse response = executeGet(url.trim());

			String msg = "MxStatisticsTask online url = " + url;
			DebugLog.debug();

			if (response != null) {
				statusCode = response.getStatusLine().getStatusCode();
			}
		} while (--retry > 0 && statusCode != this.httpOk);

		// statusCode holds the last attempt's status, so the date is stored only when that attempt
		// returned 200.
		if (this.httpOk == statusCode) {
			sentToday = true;
			// Stored as yyyyMMdd to match the string compared in shouldSendToday.
			String now = NetworkUtils.getCurrentDate("yyyyMMdd");
			BrowserPreferences.getInstance().putString("send_statistics_online_date", now);
			DebugLog.debug();
		}
	}

	/**
	 * If the stored date equals today's string it returns false; otherwise it writes today's
	 * string asynchronously through PrefUtils and returns true, so a later call the same day
	 * returns false once that write lands. cxt is used only for the write.
	 */
	public static boolean shouldSendToday(Context cxt) {
		String now = NetworkUtils.getCurrentDate("yyyyMMdd");
		boolean oldValue = BrowserPreferences.getInstance().getString("send_statistics_online_date", "").equals(now);
		if (oldValue)
			return false;
		else {
			PrefUtils.putStringAsync(cxt, "send_statistics_online_date", now);
			return true;
		}
	}

	/**
	 * Returns null when building or executing the request throws; execute treats null as an
	 * attempt with no status.
	 */
	private static HttpResponse executeGet(String param0) {
		HttpResponse response = null;
		try {

			new HttpClient3();
			HttpClient httpclient = HttpClient3.getHttpClient();
			HttpGet httpget = new HttpGet(param0.trim());
			response = httpclient.execute(httpget);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	public static boolean isStatisticsSent() {
		return sentToday;
	}
}
