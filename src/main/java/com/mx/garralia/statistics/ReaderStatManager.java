/*
 * Collects reading-session records, buffers them in memory, persists them as a JSON array string
 * under "readerstat" in shared preferences, and uploads them. obtainRecord keeps one ReaderRecord
 * per item in a weak map. When the manager is enabled, saveRecord completes a record and moves its
 * JSON into pendingRecords if the read lasted over 3 seconds or immediately is set. Once three
 * records are pending, saveTask is queued to merge them into storage. startSync posts uploadTask,
 * which saves, uploads, and after a 200 response deletes the uploaded entries by read time.
 */
package com.mx.garralia.statistics;

import com.mx.garralia.navigation.reader.ReaderItem;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.braretro.AsyncQueue;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;

import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReaderStatManager {
	private static ReaderStatManager instance = null;
	/**
	 * Template whose %domain% part is filled in by UploadRecordsRunnable before each upload.
	 */
	String uploadUrl = "http://log.datacenter.%domain%.example/mx4/android_userreadlog/";
	/**
	 * Snapshot of the stored records last read by buildUploadBody. After a successful upload it is
	 * passed back to saveRecords so those entries are dropped.
	 */
	JSONArray readedArray = null;
	/**
	 * In-memory buffer of completed record JSON. saveRecords replaces it with a new empty array
	 * after copying it into storage.
	 */
	private JSONArray pendingRecords = null;
	/**
	 * Weak keys let the records for items no longer referenced elsewhere drop out without being
	 * saved.
	 */
	private WeakHashMap<ReaderItem, ReaderRecord> records = new WeakHashMap<>();
	boolean enabled = true;
	private Runnable saveTask;
	private Runnable uploadTask;

	private ReaderStatManager() {
		// The default is true, and the readerstat_enable preference can override it once, at
		// construction.
		this.enabled = BrowserPreferences.getInstance().getBoolean(
				"readerstat_enable", this.enabled);

		this.pendingRecords = new JSONArray();

		this.saveTask = new SaveRecordsRunnable(this);
		this.uploadTask = new UploadRecordsRunnable(this);
	}

	public static ReaderStatManager getInstance() {
		if (instance == null) {
			instance = new ReaderStatManager();
		}
		return instance;
	}

	/**
	 * Returns the item's existing record or creates one, so repeated calls share a record until
	 * saveRecord removes it.
	 */
	public final ReaderRecord obtainRecord(ReaderItem item) {
		ReaderRecord record = this.records.get(item);
		if (record == null) {

			record = new ReaderRecord(item);
			this.records.put(item, record);
		}
		return record;
	}

	public final ReaderRecord peekRecord(ReaderItem item) {
		ReaderRecord record = lookupRecord(item);
		return record;
	}

	private ReaderRecord lookupRecord(ReaderItem item) {
		return this.records.get(item);
	}

	public final void endRecord(ReaderItem item) {
		saveRecord(item, false);
	}

	/**
	 * The record is removed from the map even when it is not kept, so a later obtainRecord starts
	 * a fresh session. With immediately false, a duration of 2500 is dropped and 3500 is queued;
	 * the third queued record triggers flushRecords.
	 */
	public final void saveRecord(ReaderItem item, boolean immediately) {
		long endTime = System.currentTimeMillis();
		ReaderRecord record = lookupRecord(item);
		this.records.remove(item);
		if (record != null) {

			record.fillEndInfo(endTime);
			if ((this.enabled)
					&& ((immediately) || (record.duration > 3000L))) {

				this.pendingRecords.put(record.toJson());
				if (this.pendingRecords.length() >= 3) {
					flushRecords();
				}
			}
		}
	}

	public final void flushRecords() {
		// The shared saveTask is removed first and then posted again at the front.
		AsyncQueue.getInstance().remove(this.saveTask);
		AsyncQueue.getInstance().postAtFront(this.saveTask);
	}

	// Stores the saved records, minus those matching invalidRecords by read time, plus the pending ones.
	void saveRecords(JSONArray invalidRecords) {
		long startRun = System.currentTimeMillis();

		String storeData = loadRecords();
		try {
			JSONArray newJsonArray = new JSONArray();

			// Matching compares data.rt: with stored rt values 1000 and 2000 and an invalid rt of
			// 2000, only 1000 is kept. A JSONException, such as a record without data.rt, aborts
			// the whole save and leaves storage and pendingRecords as they were.
			JSONArray storeArray = new JSONArray(storeData);
			for (int i = 0; i < storeArray.length(); i++) {
				JSONObject oldJsonObject = storeArray.getJSONObject(i);
                boolean deleted = false;

				if (invalidRecords != null) {
					for (int j = 0; j < invalidRecords.length(); j++) {
						JSONObject invalidJsonObject = invalidRecords
								.getJSONObject(j);
						long oldRt = oldJsonObject.getJSONObject("data")
								.getLong("rt");

						long invalidRt = invalidJsonObject
								.getJSONObject("data").getLong("rt");
						if (oldRt == invalidRt) {
							deleted = true;
							break;
						}
					}
				}
				if (!deleted) {
					newJsonArray.put(oldJsonObject);
				}
			}

			for (int i = 0; i < this.pendingRecords.length(); i++) {
				newJsonArray.put(this.pendingRecords.getJSONObject(i));
			}

			// The buffer is cleared only after it has been copied into newJsonArray, just before
			// the merged array is written.
			this.pendingRecords = new JSONArray();

			String valueJson = newJsonArray.toString();

			BrowserPreferences.getInstance().getSharedPreferences().edit()
					.putString("readerstat", valueJson).commit();

			DebugLog.info();
			String costMessage = "store cost time(ms)="
					+ (System.currentTimeMillis() - startRun);
			DebugLog.debug();
		} catch (JSONException e) {
			String message = "" + e.getMessage();
			DebugLog.error();
		}
	}

	public final void startSync() {
		MainThreadHandler.getInstance().post(this.uploadTask);
	}

	final String buildUploadBody() {
		String json = null;
		String storedData = loadRecords();
		try {
			JSONObject obj = new JSONObject();

			JSONArray array = new JSONArray(storedData);
			this.readedArray = array;
			// Empty storage leaves json null, which UploadRecordsRunnable treats as nothing to
			// send.
			if (array.length() > 0) {
				obj.put("v", 0);
				obj.put("vt", 0);
				obj.put("count", array.length());
				obj.put("readed", array);

				json = obj.toString();
			}
		} catch (JSONException e) {
			String message = "" + e.getMessage();
			DebugLog.error();
		}

		return json;
	}

	/**
	 * Reads "readerstat" from shared preferences. If the value is empty, it copies any value held
	 * under the same key by BrowserPreferences.getString into shared preferences and removes the
	 * old entry. An empty result becomes "[]" so that callers can always parse it.
	 */
	private String loadRecords() {
		String storedData = "";
		synchronized (this.pendingRecords) {

			storedData = BrowserPreferences.getInstance()
					.getSharedPreferences().getString("readerstat", "");
			if ("".equals(storedData)) {

				storedData = BrowserPreferences.getInstance().getString("readerstat", "");

				BrowserPreferences.getInstance().getSharedPreferences().edit().putString("readerstat", storedData).commit();

				BrowserPreferences.getInstance().remove("readerstat");
			}
		}
		if ("".equals(storedData)) {
			storedData = "[]";
		}

		return storedData;
	}
}
