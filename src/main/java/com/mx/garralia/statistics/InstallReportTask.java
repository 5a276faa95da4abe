/*
 * Background task that reports an install referrer passed from PlayCampaignReceiver. It gathers
 * device identifiers from AppConfig into JSON, encrypts it, Base64-encodes it, URI-escapes it and
 * sends it as a query parameter. Nothing is returned to the caller, and every failure is only
 * printed.
 */
package com.mx.garralia.statistics;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;

import com.mx.garralia.AppConfig;
import com.mx.garralia.webutil.HttpClient3;
import com.mx.garralia.util.Crypto;
import com.mx.garralia.util.DebugLog;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

final class InstallReportTask extends AsyncTask {
	final PlayCampaignReceiver receiver;
	final String referrer;

	InstallReportTask(PlayCampaignReceiver receiver, String referrer) {
		super();
		this.receiver = receiver;
		this.referrer = referrer;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return sendInstallStat();
	}

	private Void sendInstallStat() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("l", AppConfig.language);
			jsonObject.put("sv", AppConfig.systemVersion);
			jsonObject.put("cv", AppConfig.versionName);
			jsonObject.put("pn", AppConfig.packageName);
			jsonObject.put("d", AppConfig.deviceId);
			jsonObject.put("pt", "gp_install");
			jsonObject.put("m", "main");
			JSONObject dataJson = new JSONObject();
			dataJson.put("imei", AppConfig.imei);
			dataJson.put("refer", referrer);
			dataJson.put("aid", AppConfig.androidId);
			dataJson.put("model", AppConfig.deviceModel);
			dataJson.put("mac", AppConfig.macAddress);
			jsonObject.put("data", dataJson);

			String beforeMessage = "before = " + jsonObject;
			DebugLog.info();

			// Encryption comes first, then Base64 with NO_WRAP so the text has no newline, then
			// Uri.encode so the +, / and = that Base64 can emit survive inside the query string.
			byte[] after = Crypto.encrypt(jsonObject.toString(), "ENCRYPTION_KEY");
			byte[] end = Base64.encode(after, Base64.NO_WRAP);

			// Base64 output is plain ASCII, so decoding it as UTF-8 reproduces it exactly.
			String data = new String(end,"UTF-8");
			data = Uri.encode(data);

			String afterMessage = "after urlencode =" + data;
			DebugLog.info();
			HttpClient3 client3 = new HttpClient3();
			String url = "http://stats.example/mx4/enc?keyid=default&data=" + data;
			HttpResponse response = client3.execute(url, 3);
			// The status code is read only for the log line, and the response does not change the
			// result.
			String responseMessage = "url=" + url + ";response = " + response.getStatusLine().getStatusCode();
			DebugLog.info();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
