/*
 * Holds one promotion read from JSON and decides when it may be shown or notified. The JSON
 * constructor and update both turn the start and end times into millisecond timestamps and pass
 * icon_url through resetIconIfChanged. isDisplayNow and nextNotifyTime both expand
 * display_time_segment into hours of the day through parseDisplayHours. nextNotifyTime also walks
 * those hours day by day between the two timestamps. toJson writes the fields back under the keys
 * the constructor reads.
 */
package com.mx.garralia.navigation;

import android.text.TextUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class Promotion {
	public int id;
	public int handleType;
	public String iconUrl;
	
	//display_time_segment和displayFlag用于决定显示时间段
	public String displayTimeSegment = "";
	public boolean displayFlag;
	public String title;
	public String content;
	public String url;
	public String notifyIconUrl;
	public String iconPath;
	public String startTime;
	public String endTime;
	public String source = "ad";
	public long startTimestamp;
	public long endTimestamp;
	public String extra;
	public String pushMsgId;
	
	public Promotion(JSONObject jo) {
		id = jo.optInt("id");
		title = jo.optString("title");
		content = jo.optString("content");
		url = jo.optString("url");
		displayTimeSegment = jo.optString("display_time_segment");
		handleType = jo.optInt("handle_type");
		iconUrl = jo.optString("icon_url");
		startTime = jo.optString("start_time");
		endTime = jo.optString("end_time");
		startTimestamp = parseTimestamp(startTime);
		endTimestamp = parseTimestamp(endTime);
		displayFlag = jo.optBoolean("display_flag");
		source = jo.optString("source");
		pushMsgId = jo.optString("msgId");
		resetIconIfChanged(jo);
	}

	/**
	 * Clears iconPath and takes the new URL only when icon_url differs from the current iconUrl,
	 * so a stored icon file survives updates that keep the same URL. In the constructor the URL
	 * was just assigned, so nothing changes there. Missing or empty source falls back to "ad".
	 */
	private void resetIconIfChanged(JSONObject jo) {
		String iconUrlStr = jo.optString("icon_url");
		if(iconUrlStr == null || !iconUrlStr.equals(iconUrl)){
			this.iconPath = null;
			this.iconUrl = iconUrlStr;
		}
		if(TextUtils.isEmpty(source))
			source = "ad";
	}
	
	public Promotion(){
		
	}

	/**
	 * Refreshes the content fields in place. id, displayFlag and pushMsgId keep their old values,
	 * and iconUrl is left for resetIconIfChanged to compare against the previous one.
	 */
	public void update(JSONObject jo) {
		title = jo.optString("title");
		content = jo.optString("content");
		url = jo.optString("url");
		displayTimeSegment = jo.optString("display_time_segment");
		handleType = jo.optInt("handle_type");
		startTime = jo.optString("start_time");
		endTime = jo.optString("end_time");
		startTimestamp = parseTimestamp(startTime);
		endTimestamp = parseTimestamp(endTime);
		source = jo.optString("source");
		// 更新iconUrl，icon变化时清除iconPath
		resetIconIfChanged(jo);
	}
	
	/**
	 * Expects the java.sql.Timestamp text form yyyy-mm-dd hh:mm:ss. An empty string, or one that
	 * fails to parse, yields 0.
	 */
	private static long parseTimestamp(String timeStr) {
		try {
			if (!TextUtils.isEmpty(timeStr)) {
				return Timestamp.valueOf(timeStr).getTime();				
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Segments are separated by colons, and each one is either a single hour or an inclusive
	 * start,end pair. For example, "9:14,16" gives [9, 14, 15, 16]. A non-numeric piece throws
	 * NumberFormatException, which this method does not catch.
	 */
	private ArrayList<Integer> parseDisplayHours(){
		ArrayList<Integer> ranges = new ArrayList<Integer>();
		if(!TextUtils.isEmpty(displayTimeSegment)){
			String[] singlaRanges = displayTimeSegment.split(":");
			for(int i = 0; i < singlaRanges.length; i++){
				String single = singlaRanges[i];
				if(single.indexOf(",") == -1)
					ranges.add(Integer.parseInt(single));
				else{
					String[] between = single.split(",");
					int start = Integer.parseInt(between[0]);
					int end = Integer.parseInt(between[1]);
					for(int j = start; j <= end; j++){
						ranges.add(j);
					}
				}
			}
			Collections.sort(ranges);
		}
		
		return ranges;
	}
	
	/**
	 * Starting from startTimestamp, sets each listed hour on every day, keeping the start's
	 * minutes and seconds. Only times after the start and up to the end are kept. With a start at
	 * 10:30 and hours [9, 14], the first day yields only 14:30, and each later day yields 9:30 and
	 * 14:30. An end of 0 produces nothing.
	 */
	private ArrayList<Long> buildDisplayTimestamps(){
		ArrayList<Long> ranges = new ArrayList<Long>();
		ArrayList<Integer> rangesInt = parseDisplayHours();
		
		Timestamp time = new Timestamp(startTimestamp);
		while(time.getTime() < endTimestamp){
			for(int i = 0; i < rangesInt.size(); i++){
				time.setHours(rangesInt.get(i));
				if(time.getTime() > startTimestamp && time.getTime() <= endTimestamp)
					ranges.add(time.getTime());
			}
			
			time.setDate(time.getDate()+1);
			time.setHours(0);
		}
		
		return ranges;
	}
	
	public long nextNotifyTime(){
		// The random minute, 0 to 59, replaces the minutes of whichever time is chosen.
		Random random = new Random(System.currentTimeMillis());
		int min = random.nextInt(60);
		
		long now = System.currentTimeMillis();
		ArrayList<Long> ranges = buildDisplayTimestamps();
		for(int i = 0; i < ranges.size(); i++){
			if(now < ranges.get(i)){
				Timestamp time = new Timestamp(ranges.get(i));
				time.setMinutes(min);
				return time.getTime();
			}
		}
		
		// When no listed time is still ahead, falls back to the current hour with the random
		// minute, which can be earlier than now.
		Timestamp time = new Timestamp(now);
		time.setMinutes(min);
		return time.getTime();
	} 
	
	/**
	 * 判断当前是否为允许推送状态
	 */
	public boolean isDisplayNow() {
		boolean bFlag = false;
		// A set display_flag blocks display outright. Otherwise the current hour must be a listed
		// hour and the current time must lie strictly between start and end, so an end parsed as 0
		// always gives false.
		if (displayFlag == true) return false; // 设置了display_flag时不推送
		Date date = new Date();
		int curHour = date.getHours();
		ArrayList<Integer> hours = parseDisplayHours();
		bFlag = (hours.contains(curHour)
					&& date.getTime() > startTimestamp && date.getTime() < endTimestamp);

		return bFlag;
	}
	
	public JSONObject toJson(){
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("title", title);
			json.put("content", content);
			json.put("url", url);
			json.put("display_time_segment", displayTimeSegment);
			json.put("handle_type", handleType);
			json.put("icon_url", iconUrl);
			json.put("icon_path", iconPath);
			json.put("start_time", startTime);
			json.put("end_time", endTime);
			json.put("display_flag", displayFlag);
			json.put("source", source);
			json.put("msgId", pushMsgId);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
	
	public String toString(){
		return "Promotion [mId=" + id + ", mTitle=" + title + ", mContent="
				+ content + ", mUrl=" + url + ", mDisplayTimeRanges="
				+ displayTimeSegment + ", mHandlerType=" + handleType
				+ ", mIconUrl=" + iconUrl + ", mNotifyIconUrl=" + notifyIconUrl
				+ ", mIconPath=" + iconPath + ", mStartTime=" + startTime
				+ ", mEndTime=" + endTime + ", mSource=" + source 
				+ ", mStartTimestamp=" + startTimestamp
				+ ", mEndTimestamp=" + endTimestamp + ", mDisplayFlag="
				+ displayFlag + ", mExtra=" + extra + ", mPushMsgId=" + pushMsgId+ "]";
	}
}
