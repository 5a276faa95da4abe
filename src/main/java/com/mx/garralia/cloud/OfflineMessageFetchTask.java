/*
 * Fetches pending offline messages for this device from the transfer service on a background
 * thread. Back on the main thread, it records the raw response as a statistics event when enabled
 * and passes the response to MxDataTransfer.processOfflineMessages. The request is a GET with
 * action=get plus the user, auth and device parameters.
 */
package com.mx.garralia.cloud;

import android.os.AsyncTask;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.statistics.record.StatisticsRecorder;
import com.mx.garralia.statistics.record.event.FetchPushEvent;
import com.mx.garralia.statistics.record.event.StatisticsEvent;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.HttpClient2;

import java.net.SocketTimeoutException;

final class OfflineMessageFetchTask extends AsyncTask<Object, Object, String> {

	final MxDataTransfer transfer;

	OfflineMessageFetchTask(MxDataTransfer transfer) {
		this.transfer = transfer;
	}

	@Override
	protected final String doInBackground(Object[] params) {
		return fetchOfflineMessages();
	}

	@Override
	protected final void onPostExecute(String result) {
		StatisticsManager manager = StatisticsManager.getInstance();
		if (manager.enabled) {
			// The event obtained under "fetch_push_msg" is submitted only when its payload is a
			// FetchPushEvent, which stores the result unchanged even if it is null or empty.
			StatisticsEvent event = StatisticsRecorder.obtainEvent(
					"fetch_push_msg", 5);
			if (event.payload instanceof FetchPushEvent) {
				FetchPushEvent fetchEvent = (FetchPushEvent) event.payload;
				fetchEvent.result = result;
				StatisticsManager.getInstance().submitEvent(event);
			}
		}

		// 处理离线消息
		MxDataTransfer.processOfflineMessages(transfer, result);

		super.onPostExecute(result);
	}

	/**
	 * Builds the query from AccountManager and AppConfig. None of the values is URI-encoded before
	 * being joined.
	 */
	private String fetchOfflineMessages() {
		// A failed request gives null (no 200 answer) or, on an exception, the empty string.
		String result = "";
		AccountManager.init();
		String user = AccountManager.getUserId();
		String authapp = AppConfig.authApp;
		AccountManager.init();
		String authkey = AccountManager.getAuthKey();
		String requestData = "action=get" + "&user=" + user + "&authapp="
				+ authapp + "&authkey=" + authkey + "&device="
				+ transfer.deviceId;
		try {
			HttpClient2 client = new HttpClient2();
			// Exceptions are caught and printed here rather than rethrown, so the task still
			// reaches onPostExecute and processOfflineMessages runs with the failed result.
			result = client.get("https://transfile.example/transfile/device", requestData);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String tag = MxDataTransfer.TAG;
		String log = "result of offline message = " + result
				+ "; requestData = " + requestData;
		DebugLog.info();
		return result;
	}

}
