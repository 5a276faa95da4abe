/*
 * Mirrors file sync callbacks for a cloud download onto the download record whose content Uri
 * travels in the callback's user data, wrapped in a FileSyncUserData. on_progress writes the byte
 * counts and a status of 192 while incomplete or 200 once done_size reaches total_size, and writes
 * the traffic figure at most about once per second. on_return either marks the record failed with
 * status error + 4000, or on success finalizes its sizes, broadcasts a success intent to
 * DownloadReceiver and may open the file. Cursors are closed in finally blocks, exceptions are
 * printed and swallowed, and each callback returns 0; the remaining notifications are only logged.
 */
package com.mx.garralia.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.mx.garralia.cloud.filesync.FileEntry;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.download.DownloadManagerUtil;
import com.mx.garralia.download.DownloadReceiver;
import com.mx.garralia.webutil.FileOpenHelper;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.FileUtils;

import java.io.File;

public class CloudDownloadCallback extends SimpleFileSyncCallback {
	Context context;
	private Handler handler;
	/**
	 * Time of the last traffic write. It is shared by every progress call on this instance, so the
	 * throttle spans all records it serves.
	 */
	private long lastProgressTime;
	
	public CloudDownloadCallback(Context context) {
		this.context = context;
		String msg = "CloudDownloadCallback context: " + context;
		DebugLog.verbose();
		// Uses the main looper so the ToastRunnable posted from on_return runs on the main thread.
		handler = new Handler(context.getMainLooper());
		lastProgressTime = System.currentTimeMillis();
	}
	
	@Override
	public int on_progress(String user_id, String app_name, String path,
			long total_size, long done_size, long totalTraffic, Object userData) {
		Cursor c = null;
		try
		{
			// userData must be a FileSyncUserData; any other type throws ClassCastException, which
			// the catch below swallows, so the record is not updated.
			FileSyncUserData syncUserData = (FileSyncUserData)userData;
			String msg = "on_progress user_id = " + user_id +";app_name = " + app_name + ";path = " +
				path + ";totalSize = " + total_size + ";done_size = " + done_size + ";userData =" + syncUserData.uri;
			DebugLog.verbose();

			msg = "progress done/total=" + done_size + "/"
					+ total_size + ";" + path;
			DebugLog.info();

			c = CloudTransferHelper.queryCursorForUri(context, syncUserData.uri);
			if (c != null) {
				if (c.moveToFirst()) {
					long currTotal = c.getLong(c
							.getColumnIndex("total_bytes"));
					ContentValues values = new ContentValues();
					// A done_size of 0 leaves current_bytes as stored.
					if (done_size > 0)
						values.put("current_bytes", done_size);
					// The callback's total is written only when the record holds none (0 or less),
					// so a known total is never overwritten.
					if (currTotal <= 0)
						values.put("total_bytes", total_size);
					// For example, 500 of 1000 bytes gives status 192; 1000 of 1000, or more done
					// than total, gives 200.
					if (done_size < total_size)
					{
						values.put("status", 192);
					}
					else
					{
						values.put("status", 200);
					}
					final Uri dataUri = syncUserData.uri;
					long now = System.currentTimeMillis();
					// The throttle stores traffic only when more than 1000 ms have passed since
					// the last store. With a store at 0 ms, calls at 600 ms and 1200 ms write
					// traffic only at 1200 ms.
					if (now - lastProgressTime > 1000) {
						lastProgressTime = now;
						values.put("last_second_total_bytes", totalTraffic);
					}
					context.getContentResolver().update(dataUri, values, null,
							null);
				}
			} else {
				DebugLog.error();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
				c.close();
		}
		
		return 0;
	}
	
	@Override
	public int on_return(String user_id, String app_name, String path,
			int error, Object userData, byte[] outdata, int outDataLen) {
		boolean errorHappen = false;
		Cursor c = null;
		try
		{
			FileSyncUserData syncUserData = (FileSyncUserData)userData;
			String msg = "on_return user_id = " + user_id +";app_name = " + app_name + ";path = " +
				path + ";error = " + error + ";userdata = " + syncUserData.uri + ";outdatalen = " + outDataLen;
			DebugLog.verbose();
			msg = "return: err=" + error + " " + path;
			DebugLog.info();
			
			if (error != 0) {
				msg = "error occured on download return,err=" + error;
				DebugLog.error();

				// Error -12 leads to the early return below, which skips the record update and
				// both notification refreshes. Any other error posts a toast to the main thread.
				switch (error) {
				case -12: // this error leaves the download record untouched
					errorHappen = true;
					break;
				default:
					handler.post(new ToastRunnable(this));
					break;
				}
				if (errorHappen)
				{
					return 0;
				}
				c = CloudTransferHelper.queryCursorForUri(context, syncUserData.uri);
				if (c != null) {
					if (c.moveToFirst()) {
						ContentValues values = new ContentValues();
						// For example, error -3 is stored as status 3997, with traffic zeroed and
						// control set to 1.
						values.put("status", error + 4000);
						values.put("last_second_total_bytes", 0);
						values.put("control", 1);
						final Uri dataUri = syncUserData.uri;
						context.getContentResolver().update(dataUri, values, null,
								null);
					}
					// The notification is refreshed here and again after the finally block.
					DownloadManagerUtil.updateNotification(context);
				}
				else {
					DebugLog.error();
				}
			} else {
				c = CloudTransferHelper.queryCursorForUri(context, syncUserData.uri);
				if (c != null) {
					if (c.moveToFirst()) {
						long totalBytes = c.getInt(c
								.getColumnIndexOrThrow("total_bytes"));
						ContentValues values = new ContentValues();
						String path_data = c.getString(c
								.getColumnIndexOrThrow("_data"));
						// When the record has no total, the size of the file at _data is used if
						// that file exists; otherwise current_bytes gets the stored value.
						if (totalBytes <= 0) {
							File retFile = new File(path_data);
							if (retFile.exists()) {
								totalBytes = retFile.length();
								values.put("total_bytes", totalBytes);
							}
						}
						values.put("status", 200);
						values.put("current_bytes", totalBytes);
						final Uri dataUri = syncUserData.uri;
						context.getContentResolver().update(dataUri, values, null, null);
						
						// An explicit broadcast to DownloadReceiver, carrying the record Uri as
						// its data.
						Intent intent = new Intent("com.mx.garralia.clouddisk.download.success");
						intent.setData(dataUri);
						intent.setClass(context, DownloadReceiver.class);
						context.sendBroadcast(intent);
						
						String fileType = FileUtils.getFileType(path_data);
						// The file is opened right away only when its type is one of
						// FileOpenHelper's auto-open types.
						if (FileOpenHelper.isAutoOpenType(fileType)) {
							FileOpenHelper.open(context, path_data);
						}
					}
				}
				else {
					DebugLog.error();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null)
				c.close();
		}
		// Reached on every path except the -12 early return, including after a swallowed
		// exception.
		DownloadManagerUtil.updateNotification(context);
		return 0;
	}
	
	@Override
	public int on_auth_notify(String user_id, boolean success, Object userData) {
		String msg = "on_auth_notify user_id = " + user_id +";success = " + success + ";userdata = " + userData;
		DebugLog.verbose();

		return 0;
	}

	@Override
	public int on_empty_notify(String user_id, String app_name, boolean empty,
			Object userData) {
		String msg = "on_empty_notify user_id = " + user_id +";appname = " + app_name + ";empty = " + empty + ";userdata = " + userData;
		DebugLog.verbose();
		
		return 0;
	}

	@Override
	public int on_change_notify(String user_id, int notify_mode,
			String app_name, String path, boolean is_delete, boolean is_dir,
			byte[] partid, int nr, long version, Object userData) {
		String msg = "on_change_notify  user_id = " + user_id +";notify_mode = " + notify_mode + ";app_name = " + app_name + ";path = " +
			path + "is_delete = " + is_delete + "is_dir = " + is_dir + ";size = " + nr + ";userData = " + userData;
		DebugLog.verbose();
		return 0;
	}

	@Override
	public int on_patch_change_notify(String user_id, int notify_mode,
			String appname, FileEntry[] entrys, Object userData) {
		String msg = "on_patch_change_notify user_id = " + user_id + ";notify_mode = " + notify_mode + ";appname = " + appname + ";entrys= " + entrys + ";userdata = " + userData;
		DebugLog.verbose();

		return 0;
	}

}
