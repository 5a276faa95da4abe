/*
 * Fills the reporter's URL template by replacing %data% with the URL-encoded params and fetches it
 * through FileDownloader in the background. The body becomes the task's result, or null after any
 * failure.
 */
package com.mx.garralia.statistics;

import android.os.AsyncTask;

import com.mx.garralia.util.DebugLog;
import com.mx.garralia.webutil.FileDownloader;

import java.net.URLEncoder;

/**
 * Sends one share report of DataCenterReporter off the main thread: the report's JSON goes into
 * the reporter's URL as its "data"; the answer is only logged.
 */
final class ShareReportTask extends AsyncTask<Void, Void, String> {
	final DataCenterReporter reporter;
	final String params;

	ShareReportTask(DataCenterReporter reporter, String params) {
		this.reporter = reporter;
		this.params = params;
	}

	@Override
	protected final String doInBackground(Void... unused) {
		try {
			// replace swaps every occurrence of %data%. Encoding first keeps characters such as &
			// and = in the JSON from breaking the query, so {"a":1} becomes %7B%22a%22%3A1%7D.
			String result = FileDownloader.downloadString(reporter.url.replace("%data%",
					URLEncoder.encode(params, "UTF-8")));
			DebugLog.info();
			return result;
		} catch (Exception e) {
			// Any failure, whether in encoding or in fetching, ends as a printed stack trace and a
			// null result.
			e.printStackTrace();
			return null;
		}
	}
}
