/*
 * Sends push-notification statistics as encoded JSON in a GET query through RequestTask.
 * reportPopPush reuses one baseData object built at construction and overwrites its event keys on
 * each call. reportPushClick builds a fresh base object each time, so click events pick up the
 * current user id, while pop events keep the one read when the singleton was created. Both methods
 * put the encoded payload in place of %data% and return before the request finishes.
 */
package com.mx.garralia.statistics;

import android.text.TextUtils;

import com.mx.account.AccountManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushStatistics{
	/**
	 * Shared by every reportPopPush call: the keys from one call stay in place until the next call
	 * overwrites them.
	 */
	private JSONObject baseData;
	private static PushStatistics instance = null;

	private PushStatistics(){
		baseData = createBaseData();
	}

	private static JSONObject createBaseData(){
		JSONObject data = new JSONObject();

		try{
			data.put("pn", AppConfig.packageName);
			data.put("d", AppConfig.deviceId);
			// AccountManager.init() must run before getUserId() is read.
			AccountManager.init();
			data.put("uid", AccountManager.getUserId());
			data.put("version", AppConfig.versionCode);
		}catch(JSONException e){
			e.printStackTrace();
		}

		return data;
	}

	public static PushStatistics getInstance(){
		if(instance == null){
			synchronized(PushStatistics.class){
				if(instance == null){
					instance = new PushStatistics();
				}
			}
		}

		return instance;
	}
	
	public final int reportPopPush(String module, String type){
		// 125 is returned when baseData is null or when building or encoding throws; 0 is returned
		// once the request has been handed to a RequestTask.
		int i = 125;
		if(baseData != null){
			try{
				baseData.put("pt", "pop_push");
				baseData.put("dt", "ui_get");
				baseData.put("m", module);
				baseData.put("n", type);
				// The current time in milliseconds is followed by a colon, so 12345 becomes
				// "12345:".
				baseData.put("dr", System.currentTimeMillis() + ":");
				String logMessage = "mBaseData = " + baseData;
				DebugLog.info();
				String data = NetworkUtils.encode(baseData.toString());
				String requestUrl = "http://stats.example/mx4/enc?keyid=default&data=%data%";
				requestUrl = requestUrl.replace("%data%", data);
				sendRequest(requestUrl);
				i = 0;
			}catch(JSONException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return i;
	}

	private void sendRequest(String url){
		new RequestTask(this, url).execute();
	}

	public final void reportPushClick(String pushId, String pushType, String module, boolean isAppLive, String pushSource, String reason, long period){
		JSONObject data = createBaseData();
		try{
			data.put("pt", "push_click");
			data.put("dt", "user");
			data.put("m", module);
			// A non-empty pushId marks a server push (n is the id and p is "push"). Otherwise n
			// joins the source and type, so source "src" and type "news" give "src_news", and p is
			// "auto".
			if(!TextUtils.isEmpty(pushId)){
				data.put("n", pushId);
				data.put("p", "push");
			}else{
				data.put("n", pushSource + "_" + pushType);
				data.put("p", "auto");
			}

			if(isAppLive){
				data.put("o", "act");
			}else{
				data.put("o", "inact");
			}

			JSONObject dataParam = new JSONObject();
			dataParam.put("ux", "click");
			dataParam.put("source", pushSource);
			// StatisticsManager2.init() runs before getDay() is read.
			StatisticsManager2.init();
			dataParam.put("day", StatisticsManager2.getDay());
			if(!TextUtils.isEmpty(reason)){
				dataParam.put("reason", reason);
			}

			// period is treated as a start timestamp in milliseconds. With the time now at 10000
			// and a period of 4000, the value sent is 6000. Zero or a negative value leaves the
			// key out.
			if(period > 0){
				dataParam.put("period", (System.currentTimeMillis() - period));
			}

			data.put("data", dataParam);
			String dataString = NetworkUtils.encode(data.toString());
			String logMessage = "stat data = " + data + ";dataValue = " + dataString;
			DebugLog.info();
			String requestUrl = "http://stats.example/mx4/enc?keyid=default&data=%data%";
			requestUrl = requestUrl.replace("%data%", dataString);
			sendRequest(requestUrl);
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
