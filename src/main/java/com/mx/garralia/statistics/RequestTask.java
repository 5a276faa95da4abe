/*
 * Background task used by PushStatistics to send one request to a prebuilt statistics URL and log
 * the response status. The result is always null, and errors are only printed.
 */
package com.mx.garralia.statistics;

import android.os.AsyncTask;

import com.mx.garralia.webutil.HttpClient3;
import com.mx.garralia.util.DebugLog;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;

final class RequestTask extends AsyncTask {
	final PushStatistics statistics;
	final String url;

	RequestTask(PushStatistics statistics, String url) {
		super();
		this.statistics = statistics;
		this.url = url;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return sendRequest();
	}

	private Void sendRequest() {
		try {
			HttpClient3 client = new HttpClient3();
			HttpResponse response = client.execute(url ,3);
			String logMessage = "Response Code = " + response.getStatusLine().getStatusCode();
			DebugLog.info();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
