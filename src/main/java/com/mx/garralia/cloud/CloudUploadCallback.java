/*
 * Mirrors file sync callbacks for a cloud upload onto the upload record whose content Uri is
 * passed directly as the callback's user data. on_progress stores the byte counts and a status of
 * 1990 while incomplete or 2000 when done, and stores the traffic figure at most about once per
 * second. on_return finishes the record. Error -12 stops without touching it. Other errors queue
 * the file with ResendManager, alert the user and set status error + 3000. Success sets 2000,
 * plays a sound and shows a toast for the "disk" app, and broadcasts to DownloadReceiver. Cursors
 * are closed in finally blocks, exceptions are printed and swallowed, and each callback returns 0.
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
import com.mx.garralia.cloud.resend.ResendManager;
import com.mx.garralia.cloud.resend.message.FileMessage;
import com.mx.garralia.download.DownloadManagerUtil;
import com.mx.garralia.download.DownloadReceiver;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.R;

public class CloudUploadCallback extends SimpleFileSyncCallback {
	Context context;
	private Handler handler;
	/**
	 * Time of the last traffic write, shared across every record this instance serves.
	 */
	private long lastProgressTime;
	
	public CloudUploadCallback(Context context) {
		this.context = context;
		// Uses the main looper so ShowToastTask runs on the main thread.
		handler = new Handler(context.getMainLooper());
		lastProgressTime = System.currentTimeMillis();
	}
	
	@Override
	public int on_progress(String user_id, String app_name, String path,
			long total_size, long done_size, long totalTraffic, Object userData) {
		Cursor c = null;
		
		try
		{
			String msg = "on_progress user_id = " + user_id +";app_name = " + app_name + ";path = " +
				path + ";totalSize = " + total_size + ";done_size = " + done_size + ";userData =" + userData;
			DebugLog.verbose();
			
			msg = "progress done/total=" + done_size + "/"
					+ total_size + ";" + path;
			DebugLog.info();
			
			// Here userData is the record Uri itself, later cast to Uri, unlike the
			// FileSyncUserData wrapper used for downloads.
			c = CloudTransferHelper.queryCursorForUri(context, userData);
			if (c != null) {
				if (c.moveToFirst()) {
					String data = c
							.getString(c.getColumnIndexOrThrow("_data"));
					String fileName = c.getString(c
							.getColumnIndexOrThrow("title"));
					int visibility = c.getInt(c
							.getColumnIndexOrThrow("visibility"));
					ContentValues values = new ContentValues();
					// A done_size of 0 leaves current_bytes as stored; this method never writes
					// total_bytes.
					if (done_size > 0)
						values.put("current_bytes", done_size);
	
					// For example, 300 of 1000 bytes gives status 1990, and 1000 of 1000 gives
					// 2000.
					if (done_size < total_size)
						values.put("status", 1990);
					else
						values.put("status", 2000);
	
					Uri dataUri = (Uri) userData;
					long now = System.currentTimeMillis();
					// The same throttle as for downloads: traffic is stored only when more than
					// 1000 ms have passed since the last store.
					if (now - lastProgressTime > 1000) {
							lastProgressTime = now;
						values.put("last_second_total_bytes", totalTraffic);
					}
					context.getContentResolver().update(dataUri, values, null,
							null);
				}
			} else {
				msg = "progress:cloud upload callback data is not a valid uri or cursor is empty,userdata="
						+ userData;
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
		Cursor c = null;
		try
		{
			String msg = "on_return user_id = " + user_id +";app_name = " + app_name + ";path = " +
				path + ";error = " + error + ";userdata = " + userData + ";outdatalen = " + outDataLen;
			DebugLog.verbose();
			msg = "return: err=" + error + " " + path;
			DebugLog.info();
			
			c = CloudTransferHelper.queryCursorForUri(context, userData);
			// Without a cursor holding a row, only an error is logged, though the notification is
			// still refreshed at the end.
			if (c != null && c.moveToFirst()) {
				String data = c.getString(c
						.getColumnIndexOrThrow("_data"));
				String fileName = c.getString(c
						.getColumnIndexOrThrow("title"));
				int visibility = c.getInt(c
						.getColumnIndexOrThrow("visibility"));
				if (error != 0) {
					DebugLog.error();

					// handleUploadError returns true only for -12. That return skips the record
					// update and the final notification refresh.
					if (handleUploadError(app_name, error, fileName, data, path, userData)) {
						return 0;
					}
					
					ContentValues values = new ContentValues();
					// For example, error -5 is stored as status 2995, with traffic zeroed and
					// control set to 1.
					values.put("status", error + 3000);
					values.put("last_second_total_bytes", 0);
					values.put("control", 1);
					Uri dataUri = (Uri) userData;
					context.getContentResolver().update(dataUri, values, null,
							null);
					DownloadManagerUtil.updateNotification(context);
				} else {
					// With error 0 this call only plays the sound and shows the toast for the
					// "disk" app, and it always returns false.
					if (handleUploadError(app_name, error, fileName, data, path, userData)) {
						return 0;
					}
					// current_bytes is set to the stored total_bytes, which is read with getInt.
					int totalBytes = c.getInt(c
							.getColumnIndexOrThrow("total_bytes"));
					ContentValues values = new ContentValues();
					values.put("status", 2000);
					values.put("current_bytes", totalBytes);
					Uri dataUri = (Uri) userData;
					context.getContentResolver().update(dataUri, values, null,
							null);
					// The broadcast is sent only after the record has been updated to 2000.
					broadcastUploadSuccess(dataUri);
				}
			}
			else {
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
		// Reached on every path except the -12 early return, including when the record is missing
		// or an exception was swallowed.
		DownloadManagerUtil.updateNotification(context);
		return 0;
	}

	protected void broadcastUploadSuccess(Uri dataUri) {
		Intent intent = new Intent("com.mx.garralia.clouddisk.upload.success");
		intent.setData(dataUri);
		intent.setClass(context, DownloadReceiver.class);
		context.sendBroadcast(intent);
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
	
	private void showToast(String message) {
		// Posting to the main handler means the toast is shown on the main thread, whichever
		// thread calls this method.
		handler.post(new ShowToastTask(this, message));
	}
	
	// Returns true when the caller should stop without updating the record.
	private boolean handleUploadError(String appName, int error, String fileName, 
			String savePath, String originPath, Object userData) {
		// Case 0 alerts the user only when appName is "disk". Case -12 tells the caller to stop.
		// Every other error queues a resend and alerts the user.
		switch (error) {
		case 0:
			if (appName.equals("disk"))
			{
				NetworkUtils.notifyUser(context, R.raw.notify_success);
				showToast(String.format(context.getString(R.string.cloud_upload_done), fileName));
			}
			break;
		case -12:
			return true;
		default:
			FileMessage message = new FileMessage();
			// The resend message carries the record Uri as a string, the local _data path and the
			// callback's path as the server path. It is marked unsent and uploading, and is handed
			// to resendNow at once.
			message.contentUri = userData.toString();
			message.sent = false;
			message.filePath = savePath;
			message.serverPath = originPath;
			message.fileName = fileName;
			message.type = "file";
			message.status = "uploading";
			ResendManager.getInstance().resendNow(message);
			
			// The failure sound and toast name the file by the record's title.
			NetworkUtils.notifyUser(context, R.raw.notify_failure);
			showToast(String.format(context.getString(R.string.cloud_upload_failed), fileName));
			break;
		}
		return false;
	}
}
