/*
 * Asks the feedback-check endpoint how many feedback messages are waiting and, when the count is
 * positive, broadcasts a new-reply intent. execute fetches the response with HttpClient3, parses
 * it as JSON and formats the integer "messages" field into a message string. Any exception, such
 * as invalid JSON or a missing field, is logged and ends the task without a broadcast. The
 * broadcast carries button text, the message, the feedback page url and an open-in-new pending
 * action.
 */
package com.mx.garralia.statistics2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.webutil.HttpClient3;
import com.mx.braretro.ActionBroadcastManager;
import com.mx.braretro.MxTask;
import com.mx.garralia.util.DebugLog;

import org.json.JSONObject;

public final class FeedbackCheckTask extends MxTask {
	private Activity context;
	private String message;

	public FeedbackCheckTask(Activity activity) {
		super(8388638);
		this.context = activity;
	}

	@Override
	protected final void execute() {
		String response = null;
		DebugLog.debug();
		// Reset on every run so a message from an earlier run is never sent again.
		message = null;
		
		HttpClient3 httpClient = new HttpClient3();
		try {
			response = httpClient.get(AppConfig.getFeedbackCheckUrl(), 0);
			String content = null;
			if(response != null)
				DebugLog.debug();
			if(response != null)
				content = response;
			if(content != null) {
				JSONObject json = new JSONObject(content);
				int count = json.getInt("messages");
				if(count > 0)
					message = String.format(this.context.getString(R.string.feedback_notify), count);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			DebugLog.debug();
			return;
		}
		
		if(TextUtils.isEmpty(this.message))
			DebugLog.debug();
		else {
			Intent startmain = new Intent("com.mx.garralia.FEEDBACK_NEW_REPLY");
			startmain.putExtra("cmdtext", this.context.getString(R.string.view_feedback));
			startmain.putExtra("message", this.message);
			startmain.putExtra("url", AppConfig.getFeedbackPageUrl());
			AppConfig.getFeedbackPageUrl();
			DebugLog.debug();
			startmain.putExtra("pending_action", "com.mx.garralia.OPEN_IN_NEW");
			ActionBroadcastManager.getInstance().sendGlobalBroadcast(startmain);
		}
	}
}
