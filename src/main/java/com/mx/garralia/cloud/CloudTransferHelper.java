/*
 * Keeps rows of the shared download table (DownloadContract.CONTENT_URI) in step with the cloud
 * transfer engines and with the new-file counters. Start and push methods first write or update a
 * row, then hand that row's Uri to CloudDiskTransfer or MxDataTransfer, so later progress updates
 * land on the same row. Pause, resume and cancel re-read a row's "type", "status", "server_path"
 * and "local_trans_task_id" columns to decide which CloudTaskManager, engine or ResendManager call
 * to make and which status to write back. The bulk methods scan the whole table and call those
 * per-row methods on each match, so each row gets its own query and update. Per-account
 * SharedPreferences and BrowserPreferences hold the counts of new cloud and local files.
 */
package com.mx.garralia.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.mx.account.AccountManager;
import com.mx.garralia.DbColumns;
import com.mx.garralia.R;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.resend.ResendManager;
import com.mx.garralia.cloud.resend.message.FailedMessage;
import com.mx.garralia.cloud.resend.message.FileMessage;
import com.mx.garralia.cloud.resend.message.ShareMessage;
import com.mx.garralia.download.DownloadActivity;
import com.mx.garralia.download.DownloadManagerUtil;
import com.mx.garralia.download.DownloadService;
import com.mx.garralia.download.DownloadContract;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.preferences.BrowserPreferences;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.statistics.record.StatisticsRecorder;
import com.mx.garralia.statistics.record.event.DownloadStatData;
import com.mx.garralia.statistics.record.event.StatisticsEvent;
import com.mx.garralia.widget.MxAlertDialog;
import com.mx.braretro.AsyncQueue;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.util.FileUtils;
import com.mx.garralia.util.HashUtils;

import java.io.File;

/**
 * Cloud文件的流转辅助类
 */
public final class CloudTransferHelper {
	
	
	/**
	 * 启动Cloud 上传任务
	 */
	public static int startCloudDiskUpload(Context context, String file_name, String file_path)
	{
		int upload_ret;
        
        // The server path is built from the file name alone and is stored in the row's
        // "server_path" column, which pauseTask, cancelTask and resumeTask later pass to the
        // engine as the task key.
        String server_path = CloudDiskTransfer.genServerPath(file_name);
    	
    	ContentValues values = new ContentValues();
	    values.put("server_path", server_path);
	    values.put("_data", file_path);
	    values.put("title", file_name);
	    values.put("notificationpackage", context.getPackageName());
	    values.put("notificationclass", DownloadActivity.class.getCanonicalName());
	    values.put("mimetype", FileUtils.getMimeType(file_name));
	    // Status 1990 is the value that resumeTask and pauseTask test with isStatus1990 to route a
	    // disk row back to upload rather than download.
	    values.put("status", 1990);
	    values.put("supportrange", true);
	    values.put("visibility", 2);
	    values.put("type", "disk");
	    File file = new File(file_path);
	    // "total_bytes" is only written when the file exists at insert time; otherwise the column
	    // is left out of the insert.
	    if (file.exists())
	    	values.put("total_bytes", file.length());

	    // The Uri returned by the insert is passed to uploadFileNonblock so that the engine's
	    // progress callbacks address this row.
	    Uri uri = context.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
	    upload_ret = CloudDiskTransfer.getInstance().uploadFileNonblock(file_name, file_path, server_path, uri);
        
        String msg = "startCloudDiskUpload ret=" + upload_ret;
        DebugLog.info();
		// The engine's result code is returned unchanged.
		return upload_ret;
	}
	
	/**
	 * 启动Cloud 下载任务,这里检查如果已存在则返回错误
	 * @param file_name 文件名
	 */
	public static int startCloudDiskDownload(Context context, long length, String file_name, String server_path)
	{
		int down_ret;
		boolean bexist = false;
		Cursor cursor = null;
		
		// All rows are read in _id order and "server_path" is compared in Java. Rows of any status
		// count, so even a finished row with the same server path blocks a second download.
		cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, DbColumns.downloadColumns,
	            null, null, "_id");
		if (cursor != null)
		{
			int server_path_index = cursor.getColumnIndexOrThrow("server_path");
			while (cursor.moveToNext())
			{
				String path = cursor.getString(server_path_index);
				// Rows with a null server path never match, and the scan stops at the first match.
				if (path != null && path.equals(server_path))
				{
					bexist = true;
					break;
				}
			}
		}
		// The cursor is closed before any insert, on both the match and the no-match path.
		if (cursor != null)
		{
			cursor.close();
		}
		
		if (!bexist)
		{
			// file_name is replaced by the local download path. The title is the text after the
			// last '/', so "dir/sub/a.txt" gives "a.txt", and a name with no '/' gives the whole
			// string, since lastIndexOf returns -1 and -1 + 1 = 0.
			file_name = FileUtils.getDownloadPath(file_name);
			String title = file_name.substring(file_name.lastIndexOf('/') + 1);
			String uri = "disk://" + server_path;
			
			ContentValues values = new ContentValues();
		    values.put("server_path", server_path);
		    values.put("uri", uri);
		    values.put("_data", file_name);
		    values.put("title", title);
		    values.put("notificationpackage", context.getPackageName());
		    values.put("notificationclass", DownloadActivity.class.getCanonicalName());
		    values.put("mimetype", FileUtils.getMimeType(title));
		    // Download rows start at status 192 with visibility 1, unlike the 1990 and 2 used by
		    // startCloudDiskUpload. This is why resumeTask sends such rows down its download
		    // branch.
		    values.put("status", 192);
		    values.put("supportrange", true);
		    values.put("visibility", 1);
		    values.put("type", "disk");
		    values.put("total_bytes", length);

		    Uri db_uri = context.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
		    // The new row's Uri goes to the engine so that its progress updates land on this row.
		    down_ret = CloudDiskTransfer.getInstance().downloadFileNonblock(server_path, title, file_name, db_uri);
		    
		    String msg = "startCloudDiskDownload ret=" + down_ret;
		    DebugLog.info();
		}
		else
		{
			// -101 means a row with this server path already exists. Nothing is inserted and no
			// engine call is made in that case.
			down_ret = -101;
		}

		return down_ret;
	}

	/**
	 * 设置传输中任务的状态
	 */
	public static void setTaskStatus(Context context, Uri uri, int status)
	{
		// The query only checks that the row exists; none of its columns are read. If the row is
		// missing, nothing is written.
		Cursor cursor = context.getContentResolver().query(uri, DbColumns.downloadColumns, null, null, "_id");
        if(cursor != null && cursor.moveToFirst()){
            try{
            	ContentValues values = new ContentValues();  
            	// Besides clearing control, visibility is set to 0 and the caller's status is
            	// written as given.
            	values.put("control", 0); //清空任务所有控制
            	values.put("status", status);
            	values.put("visibility", 0);
            	context.getContentResolver().update(uri, values, null, null);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
	}
	
	/**
	 * 更新传输任务的进度和状态
	 */
	public static void updateTransferProgress(Context context, Uri uri, long total, long current, long interval_total, int status, boolean resumeable)
	{
		// The query lets the current status be read before it is overwritten.
		Cursor cursor = context.getContentResolver().query(uri, DbColumns.downloadColumns, null, null, "_id");
        if(cursor.moveToFirst()){
            try{
            	ContentValues values = new ContentValues();
            	// Every progress call sets the row's type to "local_send", whatever type the row
            	// had before.
            	values.put("type", "local_send");
            	// control 1 is the same value pauseTask writes; resumeTask skips rows with control
            	// 1 unless it is called with manual true.
            	if (resumeable)
            		values.put("control", 1);
            	
            	int dbStatus = cursor.getInt(cursor.getColumnIndex("status"));
            	// A stored status of 194 is kept. cancelTask writes 194 for normal rows, so a late
            	// progress report does not undo a cancel.
            	if(dbStatus != 194)
            	{
            		values.put("status", status);
            	}
            	
            	// Negative totals mean "unknown" and leave the column unchanged, e.g. total=-1 and
            	// current=500 update only current_bytes.
            	if (total >= 0)
            		values.put("total_bytes", total);
            	if (current >= 0)
            		values.put("current_bytes", current);
            	// The per-interval byte count is always written, even when the two totals are
            	// skipped.
            	values.put("last_second_total_bytes", interval_total);
            	
            	values.put("visibility", 0);
            	context.getContentResolver().update(uri, values, null, null);
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            
			String msg = "updateTransferProgress uri=" + uri;
			DebugLog.debug();
		}
		else
		{
			String msg = "updateTransferProgress error : such uri=" + uri;
			DebugLog.debug();
		}
	}
	
	/**
	 * 更新文件传输任务记录
	 * @param id 任务id
	 * @param file_path 文件路径
	 */
	public static void updateTaskRecord(Context context, String id, String file_path, long total, long current, long interval_total, int status)
	{
		// The task id is looked up through findTaskUri, which returns null when the newest row for
		// that id has status 200. Updates for a task already marked complete are therefore dropped
		// with only a log line.
		Uri uri = CloudTransferHelper.findTaskUri(context, id);
		if (uri != null)
		{
			ContentValues values = new ContentValues();  
			// The update resets control and writes the status as given, without reading the row
			// first, unlike updateTransferProgress.
			values.put("control", 0); //清空任务所有控制
			values.put("status", status);
        	
        	if (total >= 0)
        		values.put("total_bytes", total);
        	if (current >= 0)
        		values.put("current_bytes", current);
        	// A null file_path keeps the row's existing "_data" and "title". Otherwise both are
        	// replaced, with the title taken from HashUtils.getFileName.
        	if (file_path != null)
        	{
	        	String title = HashUtils.getFileName(file_path);
	        	values.put("_data", file_path);
	    	    values.put("title", title);
        	}
        	values.put("last_second_total_bytes", interval_total);
        	
        	context.getContentResolver().update(uri, values, null, null);
			
			String msg = "update taskid=" + id + "uri=" + uri;
			DebugLog.debug();
		}
		else
		{
			String msg = "update taskid=" + id + "no corresponding record";
			DebugLog.debug();
		}
	}
	
	/**
	 * 启动新的DSND下载任务
	 * @param file_name 文件名,可能包含路径
	 */
	public static int startDsndDownloadFile(Context context, String file_name, 
			String server_path, String args, FileSyncUserData do_user)
	{
		int down_ret = 0;
		
		// The title is derived as in startCloudDiskDownload, e.g. "x/y.zip" gives "y.zip".
		file_name = FileUtils.getDownloadPath(file_name);
		String title = file_name.substring(file_name.lastIndexOf('/') + 1);
		String uri = "dsnd://" + server_path;
		
		ContentValues values = new ContentValues();
	    values.put("server_path", server_path);
	    values.put("uri", uri);
	    values.put("_data", file_name);
	    values.put("title", title);
	    values.put("hint", title);
	    values.put("notificationpackage", context.getPackageName());
	    values.put("notificationclass", DownloadActivity.class.getCanonicalName());
	    values.put("mimetype", FileUtils.getMimeType(title));
	    values.put("status", 192);
	    // total_bytes starts at 0 because no length is passed in. The row's "args" column holds
	    // the caller's args string so resumeTask can rebuild the task later.
	    values.put("total_bytes", 0);
	    values.put("supportrange", true);
	    values.put("visibility", 1);
	    values.put("type", "dsnd_file");
	    values.put("args", args);

	    Uri ndl_uri = context.getContentResolver().insert(DownloadContract.CONTENT_URI, values);
	    // Only a successful insert leads to an engine call. When insert returns null, do_user is
	    // not touched and 0 is returned.
	    if (ndl_uri != null)
	    {
	    	// The caller's FileSyncUserData takes the row Uri, so whatever the engine does with
	    	// do_user can reach this row.
	    	do_user.uri = ndl_uri;
	    	
	    	if (StatisticsManager.getInstance().enabled)
	    	{
	    		// Two statistics events are submitted for the same server path: type 3 before
	    		// bindArgs and type 4 after it.
	    		StatisticsEvent event = StatisticsRecorder.obtainEvent(server_path, 3);
	    		event.data.name = title;
	    		StatisticsManager.getInstance().submitEvent(event);
	    	}
	    	
	    	// The user args are bound to the server path before downloadFile starts.
	    	MxDataTransfer.getInstance().bindArgs(do_user.args, server_path);
	    	
	    	if (StatisticsManager.getInstance().enabled)
	    	{
	    		StatisticsEvent event = StatisticsRecorder.obtainEvent(server_path, 4);
	    		// Event 4 is submitted only when its data is a DownloadStatData; otherwise it is
	    		// dropped.
	    		if (event.data instanceof DownloadStatData)
	    		{
	    			DownloadStatData download = event.data;
	    			download.userData = do_user.args;
	    			download.category = "file";
	    			StatisticsManager.getInstance().submitEvent(event);
	    		}
	    	}
	    	
	    	// down_ret keeps its initial 0 when the insert failed, so callers cannot tell that
	    	// case apart from a 0 engine result.
	    	down_ret = MxDataTransfer.getInstance().downloadFile(file_name, server_path, do_user);
	    }
	    
        String msg = "startDSNDDownloadFile ret=" + down_ret;
        DebugLog.info();
		return down_ret;
	}
	
	/**
	 * 暂停一个传输任务
	 */
	public static int pauseTask(Context context, Uri uri, boolean manual)
	{
		int res = 0;
		
		Cursor cursor = context.getContentResolver().query(uri, DbColumns.downloadColumns, null, null, "_id");
		// A missing row is not an error: the else branch returns 0.
		if (cursor != null && cursor.moveToFirst())
		{
			try
			{
				int dbStatus = cursor.getInt(cursor.getColumnIndex("status"));
				String server_path = cursor.getString(cursor.getColumnIndex("server_path"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String task_id = cursor.getString(cursor.getColumnIndex("local_trans_task_id"));
				
				// Rows that are completed, errored, canceled, pending or already 1991 are left
				// untouched and 0 is returned. The finally block still closes the cursor on this
				// early return.
				if (DownloadContract.isCompletedStatus(dbStatus)
						|| DownloadContract.isErrorStatus(dbStatus)
						|| DownloadContract.isCanceledStatus(dbStatus)
						|| DownloadContract.isPendingStatus(dbStatus)
						|| DownloadContract.isStatus1991(dbStatus))
				{
					return res;
				}
				
				ContentValues values = new ContentValues();
				// Every pause sets control 1, which makes later automatic calls to resumeTask skip
				// this row, and it clears the interval byte count.
				values.put("control", 1);
				values.put("last_second_total_bytes", 0);
				// Disk rows ("disk", "normal_disk", "disk_data") are paused in the engine under
				// the "disk" key whether or not the pause is manual. The status then becomes 1991
				// when it was 1990, and 193 otherwise.
				if (type != null && !type.equals("normal"))
				{
					if (type.equals("disk") || "normal_disk".equals(type))
					{
						res = CloudTaskManager.getInstance().pauseTask("disk", server_path);
						if (DownloadContract.isStatus1990(dbStatus))
							values.put("status", 1991);
						else
							values.put("status", 193);
					}
					else if (type.equals("disk_data"))
					{
						res = CloudTaskManager.getInstance().pauseTask("disk", server_path);
						if (DownloadContract.isStatus1990(dbStatus))
							values.put("status", 1991);
						else
							values.put("status", 193);
					}
				}
				else
				{
					// Null or "normal" rows make no engine call. Only the status is changed, to
					// 1991 from 1990 and to 193 from anything else.
					values.put("status", 193);
					if (DownloadContract.isStatus1990(dbStatus))
					{
						values.put("status", 1991);
						res = 0;
					}
					else
					{
						values.put("status", 193);
						res = 0;
					}
				}
				
				// Only a manual pause stops local, dsnd and usnd transfers in the engine. Disk
				// types match none of these branches and keep the result from the earlier
				// pauseTask call.
				if (manual)
				{
					if (type.equals("local_send"))
					{
						// Local transfers are keyed by the row's local_trans_task_id, not by its
						// server path.
						res = CloudTaskManager.getInstance().pauseLocalTask("dsnd", task_id, FileSync.TASK_TYPE.SEND);
					}
					else if (type.equals("local_receive"))
					{
						res = CloudTaskManager.getInstance().pauseLocalTask("dsnd", task_id, FileSync.TASK_TYPE.RECV);
					}
					else if (type.equals("dsnd_file") || "normal_dsnd".equals(type))
					{
						res = CloudTaskManager.getInstance().pauseTask("dsnd", server_path);
					}
					else if (type.equals("normal_usnd") || type.equals("usnd_file"))
					{
						res = CloudTaskManager.getInstance().pauseTask("usnd", server_path);
					}
					
					// The status is recomputed with the same 1990 to 1991, otherwise 193 rule, so
					// a manual pause leaves the same status as the branches above.
					if (DownloadContract.isStatus1990(dbStatus))
						values.put("status", 1991);
					else
						values.put("status", 193);
				}
				// The row is updated only after every engine call. An exception before this point
				// leaves the row unchanged and returns -100.
				context.getContentResolver().update(uri, values, null, null);
			}
			catch(Exception e)
			{
				res = -100;
				e.printStackTrace();
				String msg = "pause task error=" + e.getMessage();
				DebugLog.debug();
			}
			finally {
				if(cursor != null) {
					cursor.close();
				}
			}
			
			String msg = "pause task uri=" + uri + "manual=" + manual + ",ret=" + res;
			DebugLog.debug();
		}
		else
		{
			String msg = "pause task error :uri=" + uri;
			// A missing row returns 0, the same code as a successful pause.
			res = 0;
			DebugLog.debug();
		}
		
		return res;
	}
	
	/**
	 * 将任务记录标记为结束
	 */
	public static void completeTask(Context context, Uri uri)
	{
		// completeTask writes the same four values that cancelTask writes when it keeps a record.
		// After status 200, findTaskUri no longer returns this row for its task id.
		ContentValues values = new ContentValues();
		values.put("status", 200);
		values.put("operation", 0);
		values.put("visibility", 0);
		// args is emptied, so resumeTask or pushFile can no longer rebuild a message from this
		// row.
		values.put("args", "");
		context.getContentResolver().update(uri, values, null, null);
	}
	
	/**
	 * 取消一个传输任务
	 * @param delete_record 是否删除任务记录
	 * @param delete_file 是否删除本地文件
	 */
	public static int cancelTask(Context context, Uri uri, boolean delete_record, boolean delete_file)
	{
		int res = 0;
		
		Cursor cursor = context.getContentResolver().query(uri, DbColumns.downloadColumns, null, null, "_id");
		if (cursor != null && cursor.moveToFirst())
		{
			try
			{
				int dbStatus = cursor.getInt(cursor.getColumnIndex("status"));
				String local_path = cursor.getString(cursor.getColumnIndex("_data"));
				String server_path = cursor.getString(cursor.getColumnIndex("server_path"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String task_id = cursor.getString(cursor.getColumnIndex("local_trans_task_id"));
				String msg = "taskid=" + task_id + ",type=" + type + ",status=" + dbStatus;
				DebugLog.verbose();
				
				ContentValues values = new ContentValues();
				// Engine cancels happen only for rows that are neither completed nor errored.
				// Finished rows go straight to the record and file handling below.
				if (!DownloadContract.isCompletedStatus(dbStatus) && !DownloadContract.isErrorStatus(dbStatus))
				{
					if (type != null && !type.equals("normal"))
					{
						// Cloud rows are cancelled in CloudTaskManager under the "disk", "dsnd" or
						// "usnd" key with their server path. Other non-normal types fall through
						// without a call here.
						if (type.equals("disk") || "normal_disk".equals(type))
						{
							res = CloudTaskManager.getInstance().cancelTask("disk", server_path);
						}
						else if (type.equals("dsnd_file") || "normal_dsnd".equals(type))
						{
							res = CloudTaskManager.getInstance().cancelTask("dsnd", server_path);
						}
						else if (type.equals("usnd_file") || type.equals("normal_usnd"))
						{
							res = CloudTaskManager.getInstance().cancelTask("usnd", server_path);
						}
					}
					else
					{
						// Null or "normal" rows get status 194 written at once.
						// updateTransferProgress keeps that value.
						values.put("status", 194);
						context.getContentResolver().update(uri, values, null, null);
					}
					
					// Local send and receive rows are cancelled by task id. These types pass the
					// non-normal branch above without matching it.
					if (type.equals("local_send"))
					{
						res = CloudTaskManager.getInstance().cancelLocalTask("dsnd", task_id, FileSync.TASK_TYPE.SEND);
					}
					else if (type.equals("local_receive"))
					{
						res = CloudTaskManager.getInstance().cancelLocalTask("dsnd", task_id, FileSync.TASK_TYPE.RECV);
					}
				}
				
				// Deleting the record removes the row outright. Otherwise the row is marked 200
				// with visibility 0 and emptied args, overriding any 194 already written.
				if (delete_record)
				{
					context.getContentResolver().delete(uri, null, null);
				}
				else
				{
					values.put("status", 200);
					values.put("operation", 0);
					values.put("visibility", 0);
					values.put("args", "");
					// Normal-family rows are turned back into plain "normal" rows instead of
					// keeping their cloud type.
					if (DownloadContract.isNormalType(type))
					{
						values.put("type", "normal");
					}
					// local_send rows get no final update here, so their status stays as it was
					// before the cancel.
					if (!type.equals("local_send"))
					{
						context.getContentResolver().update(uri, values, null, null);
					}
				}
				
				// The local file is removed only on request and when the stored path is non-empty
				// and exists.
				if (delete_file && !TextUtils.isEmpty(local_path))
				{
					File file = new File(local_path);
					if (file.exists())
					{
						file.delete();
					}
				}
				
				String msg1 = "cancel task uri=" + uri + ",ret = " + res + ",task_id=" + task_id;
				DebugLog.debug();
			}
			catch(Exception e)
			{
				String msg = "cancel task error=" + e.getMessage();
				DebugLog.debug();
				e.printStackTrace();
				// Any exception gives -100, which may come after some engine calls and row writes
				// have already happened.
				res = -100;
			}
			finally {
				if(cursor != null) {
					cursor.close();
				}
			}
		}
		else
		{
			String msg = "cancle task error :uri=" + uri;
			res = 0;
			DebugLog.debug();
		}
		
		return res;
	}
	
	/**
	 * 恢复一个传输任务
	 */
	public static int resumeTask(Context context, Uri uri, boolean manual)
	{
		int res = 0;
        
        Cursor cursor = context.getContentResolver().query(uri, DbColumns.downloadColumns, null, null, "_id");
        // A missing row returns 0, as in pauseTask.
        if (cursor != null && cursor.moveToFirst())
        {
        	try
        	{            
	        	ContentValues values = null;
	        	
	        	int dbStatus = cursor.getInt(cursor.getColumnIndex("status"));
	        	String server_path = cursor.getString(cursor.getColumnIndex("server_path"));
	        	String type = cursor.getString(cursor.getColumnIndex("type"));
        		String title = cursor.getString(cursor.getColumnIndex("title"));
        		String local_path = cursor.getString(cursor.getColumnIndex("_data"));
        		int contorl = cursor.getInt(cursor.getColumnIndex("control"));
        		String args = cursor.getString(cursor.getColumnIndex("args"));
        		
        		// Automatic resumes skip rows with control 1, the value pauseTask and
        		// updateTransferProgress (when resumeable) write. Such rows only restart when
        		// manual is true.
        		if (!manual && contorl == 1)
        		{
        			return res;
        		}
        		
	        	// Completed or errored rows are not restarted, and 0 is returned.
	        	if (DownloadContract.isCompletedStatus(dbStatus)
	        			|| DownloadContract.isErrorStatus(dbStatus))
	        	{
	        		return res;
	        	}
	        	
        		values = new ContentValues();
        		values.put("control", 0); //清空任务所有控制
        		values.put("last_second_total_bytes", 0);
        		// Null or "normal" rows only get status 190 and no engine call; they end in the
        		// final else, which returns 0.
        		if (type == null || type.equals("normal"))
        		{
        			values.put("status", 190);
        		}
        			
        		if (type.equals("disk")
        				|| "normal_disk".equals(type))
	        	{
        			// For disk rows, statuses 1991, the 2500 range and 1990 mean an upload, and
        			// any other status means a download. For example, stored 193 restarts a
        			// download at 192, while stored 1991 restarts an upload at 1990.
        			if (!DownloadContract.isStatus1991(dbStatus)
        	        		&& !DownloadContract.isStatus2500Range(dbStatus)
        	        		&& !DownloadContract.isStatus1990(dbStatus))
        	        {
        				values.put("status", 192);
        				// The same row Uri is handed back to the engine, so progress keeps
        				// updating this row.
        				res = CloudDiskTransfer.getInstance().downloadFileNonblock(server_path, title, local_path, uri);
        	        }
        			else
        			{
        				values.put("status", 1990);
        				res = CloudDiskTransfer.getInstance().uploadFileNonblock(title, local_path, server_path, uri);
        			}
	        	}
	        	else if (type.equals("dsnd_file")
	        			|| "normal_dsnd".equals(type))
	        	{
	        		// dsnd rows use the same split. A download rebuilds FileSyncUserData from the
	        		// row's Uri and args, and an upload parses a FileMessage from args and calls
	        		// sendFile.
	        		if (!DownloadContract.isStatus1991(dbStatus)
    	        		&& !DownloadContract.isStatus2500Range(dbStatus)
    	        		&& !DownloadContract.isStatus1990(dbStatus))
	        		{
	        			values.put("status", 192);
	        			FileSyncUserData do_user = new FileSyncUserData();
	        			do_user.uri = uri;
	        			do_user.args = args;
					    if (StatisticsManager.getInstance().enabled)
					    {
				    		StatisticsEvent event = StatisticsRecorder.obtainEvent(server_path, 4);
				    		if (event.data instanceof DownloadStatData)
				    		{
				    			DownloadStatData download = event.data;
				    			download.userData = do_user.args;
				    			download.category = "file";
				    			StatisticsManager.getInstance().submitEvent(event);
				    		}
				    	}
	        			res = MxDataTransfer.getInstance().downloadFile(local_path, server_path, do_user);
	        		}
	        		else
	        		{
	        			values.put("status", 1990);
	        			FileMessage fileMsg = FileMessage.parse(args);
	        			res = MxDataTransfer.getInstance().sendFile(local_path, fileMsg);
	        		}
	        	}
	        	else if ("normal_usnd".equals(type) || "usnd_file".equals(type))
	        	{
	        		// usnd rows are only re-sent in the upload statuses. In any other status
	        		// nothing runs, the status is not changed and 0 is returned.
	        		if (DownloadContract.isStatus1991(dbStatus)
    	        		|| DownloadContract.isStatus2500Range(dbStatus)
    	        		|| DownloadContract.isStatus1990(dbStatus))
        			{
        				values.put("status", 1990);
        				ShareMessage sharemsg = ShareMessage.parse(args);
        				
        				// The Handler is bound to the main looper and passed to
        				// ResendManager.resend with the parsed ShareMessage.
        				Handler handler = new Handler(context.getMainLooper());
        				ResendManager.getInstance().resend(sharemsg, handler);
        				res = 0;
        			}
        			else
        			{
        				res = 0;
        			}
	        	}
	        	else if ("local_send".equals(type))
        		{
        			// local_send rows are always re-sent from the ShareMessage stored in args,
        			// whatever their status.
        			values.put("status", 1990);
        			
					ShareMessage sharemsg = ShareMessage.parse(args);
					
					Handler handler = new Handler(context.getMainLooper());
					ResendManager.getInstance().resend(sharemsg, handler);
					res = 0;
        		}
	        	else
        		{
	        		res = 0;
        		}
	        	// The row is written after the engine or resend call has been started, and the
	        	// cleared control is written on every path that reaches here.
	        	context.getContentResolver().update(uri, values, null, null);
        	}
            catch(Exception e)
            {
            	res = -100;
            	
            	String msg = "resume task error=" + e.getMessage();
            	DebugLog.debug();
            	e.printStackTrace();
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            
			String msg = "resume task uri=" + uri + ",ret=" + res;
			DebugLog.debug();
        }
        else
        {
        	String msg = "resume task error : uri=" + uri;
        	res = 0;
        	DebugLog.debug();
        }
        
        return res;
	}
	
	/**
	 * 把一个任务设置为上传文件到cloudisk的状态并等待上传
	 */
	public static int uploadFileToCloudDisk(Context context, Uri uri)
	{
		int res = 0;
		
		Cursor cursor = context.getContentResolver().query(uri, DbColumns.downloadColumns, null, null, "_id");
        if (cursor.moveToFirst())
        {
        	try
            {
	            String local_path = cursor.getString(cursor.getColumnIndex("_data"));
	            // A non-zero result from checkLocalFile is returned as is and leaves the row
	            // untouched.
	            res = CloudFileSyncManager.checkLocalFile(local_path);
	            
	            if (res == 0)
	            {
	            	int name_index = cursor.getColumnIndex("title");
	            	int type_index = cursor.getColumnIndex("type");
	            	
	            	String title = cursor.getString(name_index);
	            	// A fresh server path is generated from the row's title and replaces any
	            	// earlier one. This is the same key that pause, resume and cancel will later
	            	// use.
	            	String server_path = CloudDiskTransfer.genServerPath(title);
	            	String type = cursor.getString(type_index);
	            	ContentValues values = new ContentValues();
	            	values.put("control", 0); //清空任务所有控制
	            	values.put("server_path", server_path);
	            	values.put("status", 1990);
	            	values.put("visibility", 1);
	            	// Normal rows become "normal_disk" and others become "disk". Both take the
	            	// disk branches of pauseTask, resumeTask and cancelTask.
	            	if(DownloadContract.isNormalType(type))
	            		values.put("type", "normal_disk");
	            	else
	            		values.put("type", "disk");
	            	values.put("last_second_total_bytes", 0);
	            	// current_bytes is reset to 0, so the row's progress starts again from zero.
	            	values.put("current_bytes", 0);
	            	
	                // The row is switched to the upload state before the engine starts, so the
	                // engine's first progress update finds status 1990 already in place.
	                context.getContentResolver().update(uri, values, null, null);
	                
	                res = CloudDiskTransfer.getInstance().uploadFileNonblock(title, local_path, server_path, uri);
	            }
	            
	            String msg = "uploadFileToCloudDisk ret=" + res;
	            DebugLog.info();
            }
            catch(Exception e)
            {
            	res = -100;
            	
            	e.printStackTrace();
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            
        	String msg = "upload file uri=" + uri;
        	DebugLog.debug();
        }
        else
        {
        	String msg = "upload file error : such uri=" + uri;
        	res = 0;
        	DebugLog.debug();
        }
        
        return res;
	}
	
	/**
	 * Re-sends a failed message's local file through MxDataTransfer, after first rewriting the row
	 * into an upload (status 1990) of the matching dsnd or usnd type. A non-zero checkLocalFile
	 * result is returned unchanged, and any exception gives -100.
	 */
	public static int pushFile(Context context, String app, Uri uri, FailedMessage failedMsg)
	{
		int ret = 0;
		
		Cursor cursor = context.getContentResolver().query(uri, DbColumns.downloadColumns, null, null, "_id");
        if (cursor.moveToFirst())
        {
        	try
            {
	            String localPath = cursor.getString(cursor.getColumnIndex("_data"));
	            ret = CloudFileSyncManager.checkLocalFile(localPath);
	            
	            if (ret == 0)
	            {
	            	// The status is set before toArgs is called below, so the args stored in the
	            	// row carry "uploading".
	            	failedMsg.status = "uploading";
	            	
	            	int typeIndex = cursor.getColumnIndex("type");
	            	
	            	String type = cursor.getString(typeIndex);
	            	// The server path comes from the failed message instead of being generated,
	            	// unlike uploadFileToCloudDisk.
	            	String serverPath = failedMsg.serverPath;
	            	ContentValues values = new ContentValues();
	            	values.put("server_path", serverPath);
	            	values.put("control", 0); //清空任务所有控制
	            	values.put("status", 1990);
	            	values.put("current_bytes", 0);
	            	values.put("last_second_total_bytes", 0);
	            	// "description" receives the same 1990 as "status".
	            	values.put("description", 1990);
	                values.put("visibility", 0);
	                // Normal rows map to "normal_dsnd" or "normal_usnd" and other rows to
	                // "dsnd_file" or "usnd_file". An unsupported app sets no type.
	                if (DownloadContract.isNormalType(type))
	                {
	                	if("dsnd".equals(app))
                			values.put("type", "normal_dsnd");
                		else if ("usnd".equals(app))
                			values.put("type", "normal_usnd");
	                }
	                else
	                {
	                	if("dsnd".equals(app))
                			values.put("type", "dsnd_file");//change type to dsnd_file
                		else if ("usnd".equals(app))
                			values.put("type", "usnd_file");
	                }
	                values.put("operation", 0);
	                values.put("args", failedMsg.toArgs());
	                
	                // The row is updated before the app is checked, so an unsupported app still
	                // leaves the rewritten row and then returns -100 through the
	                // IllegalArgumentException below.
	                context.getContentResolver().update(uri, values, null, null);
	                
	                if ("dsnd".equals(app))
	                {
	                	// The cast requires a FileMessage for "dsnd" and a ShareMessage for
	                	// "usnd". Any other class throws ClassCastException, which is caught as
	                	// -100.
	                	FileMessage filemsg = (FileMessage)failedMsg;
	                	ret = MxDataTransfer.getInstance().sendFile(localPath, filemsg);
	                }
	                else if ("usnd".equals(app))
	                {
	                	ShareMessage sharemsg = (ShareMessage)failedMsg;
	                	ret = MxDataTransfer.getInstance().shareFile(localPath, sharemsg);
	                }
	                else
	                {
	                	throw new IllegalArgumentException("do not support app:" + app);
	                }
	                
	                DebugLog.info();
	            }
            }
            catch(Exception e)
            {
            	ret = -100;
            	
            	e.printStackTrace();
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
            
        	String msg = "push file uri=" + uri;
        	DebugLog.debug();
        }
        else
        {
        	String msg = "push file error : such uri=" + uri;
        	ret = 0;
        	DebugLog.debug();
        }
        
        return ret;
	}

	/**
	 * 根据Uri查找数据库记录id
	 */
	public static int queryRecordId(Context context, Uri uri)
	{
		// -1 means the cursor was null, no row matched, or reading failed.
		int id = -1;
		Cursor cursor = context.getContentResolver().query(uri, DbColumns.downloadColumns, null, null, "_id");
        if (cursor != null)
        {
        	try
            {
		        if (cursor.moveToFirst()) {
		            id = cursor.getInt(cursor.getColumnIndex("_id"));
		        }
            }
            catch(Exception e)
            {
            	e.printStackTrace();
            }
            finally {
                if(cursor != null) {
                    cursor.close();
                }
            }
        }
        
        return id;
	}
	
	/**
	 * 根据taskid 查找uri
	 */
	public static Uri findTaskUri(Context context, String taskid)
	{
		Uri uri = null;
		// Rows are matched on local_trans_task_id and sorted newest first.
		String where = "local_trans_task_id = ?";
		Cursor cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, DbColumns.downloadColumns,
				where, new String[] { String.valueOf(taskid) }, "_id desc ");
		try
		{
			int column_idx = cursor.getColumnIndex("_id");
			// Only the newest matching row is checked. If it has status 200, null is returned even
			// when older rows share the id. For example, rows 7 (status 200) and 4 (status 192)
			// with the same id give null.
			if (cursor.moveToFirst())
			{
				int id = cursor.getInt(column_idx);
				int dbStatus = cursor.getInt(cursor.getColumnIndex("status"));
				if (dbStatus != 200)
				{
					uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return uri;
	}
	
	/**
	 * 暂停所有运行中和排队中的任务
	 */
	public static void pauseAllRunningTasks(Context context, boolean manual)
	{
		// Ordinary downloads are paused through DownloadManagerUtil first. The loop then pauses
		// each row in status 1990 or 190/192 through pauseTask, which runs its own query and
		// update per row.
		DownloadManagerUtil.pauseDownloads(context);
		
		Cursor cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, DbColumns.downloadColumns,
	            null, null, "_id");
		
		if (cursor != null)
		{
			int column_id_idx = cursor.getColumnIndex("_id");
			int column_status_idx = cursor.getColumnIndex("status");
			int num = 0;
			
			try
			{
				while (cursor.moveToNext())
				{
					int id = cursor.getInt(column_id_idx);
					int status = cursor.getInt(column_status_idx);
					
					if (DownloadContract.isStatus1990(status)
							|| DownloadContract.isStatus190Or192(status))
					{
						Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
						pauseTask(context, uri, manual);
						
						// num counts rows handed to pauseTask, not pauses that succeeded.
						num++;
					}
				}
				
				String msg = "pause all finished num=" + num;
				DebugLog.debug();
			}
			catch(Exception e)
			{
				DebugLog.debug();
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
	}
	
	/**
	 * 恢复所有停止的Cloud任务
	 */
	public static void resumeAllFinishedTasks(Context context, boolean manual)
	{		
		// Ordinary downloads are resumed first. Then every row in status 1991, 1990, 190/192 or
		// pending is restarted.
		DownloadManagerUtil.resumeDownloads(context);
		
		Cursor cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, DbColumns.downloadColumns,
	            null, null, "_id");
		
		if (cursor != null)
		{
			int column_id_idx = cursor.getColumnIndex("_id");
			int column_type_idx = cursor.getColumnIndex("type");
			int column_status_idx = cursor.getColumnIndex("status");
			
			try
			{
				while (cursor.moveToNext())
				{
					int id = cursor.getInt(column_id_idx);
					String type = cursor.getString(column_type_idx);
					int status = cursor.getInt(column_status_idx);
					
					if (DownloadContract.isStatus1991(status)
							|| DownloadContract.isStatus1990(status)
							|| DownloadContract.isStatus190Or192(status)
							|| DownloadContract.isPendingStatus(status))
					{
						// Non-normal rows go through resumeTask and get their notification
						// refreshed under id plus 61440, e.g. row 5 uses 61445.
						if (type != null && !"normal".equals(type))
						{
							Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
							resumeTask(context, uri, manual);
							DownloadManagerUtil.updateNotification(context, id + 61440);
						}
						else
						{
							// Normal rows start DownloadService. This happens once for each
							// matching row, not once in total.
							Intent it = new Intent(context, DownloadService.class);
							context.startService(it);
						}
					}
				}
				
				String msg = "resume all finished num=" + cursor.getCount();
				DebugLog.debug();
			}
			catch(Exception e)
			{
				DebugLog.debug();
				e.printStackTrace();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
	}
	
	/**
	 * 移除所有进行中的传输任务
	 */
	public static void removeAllRunningTasks(Context context)
	{
		Cursor cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, DbColumns.downloadColumns,
	            null, null, "_id");
		
		if (cursor != null)
		{
			int num = 0;
			try
			{
				while (cursor.moveToNext())
				{
					int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
					int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
					String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
					
					String msg = "id=" + id + 
							",status=" + status + 
							",type=" + type + 
							",=" + (DownloadContract.isSuccessStatus(status) || DownloadContract.isErrorStatus(status)) + ", " + DownloadContract.isFinishedStatus(status);
					DebugLog.verbose();
					
					// Only transfer-type rows that are neither successful nor errored are removed,
					// and num counts them.
					if (!DownloadContract.isSuccessStatus(status)
							&& !DownloadContract.isErrorStatus(status)
							&& DownloadContract.isTransferType(type))
					{
						num++;
						// Finished rows keep their record and file. cancelTask runs first and
						// status 200 with operation 0 is then written again, which also covers
						// local_send rows that cancelTask leaves unwritten.
						if (DownloadContract.isFinishedStatus(status))
						{
							Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
							cancelTask(context, uri, false, false);
							
							ContentValues values = new ContentValues();
							values.put("status", 200);
			            	values.put("operation", 0);
			            	context.getContentResolver().update(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id), 
			            			values, null, null);
						}
						else
						{
							Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
							// Unfinished rows are cancelled with both their record and their local
							// file deleted.
							cancelTask(context, uri, true, true);
						}
					}
				}
				
				// Notifications are refreshed once, after all rows have been handled.
				DownloadManagerUtil.refreshNotifications(context);
				
				String msg = "remove all running task finished num=" + num;
				DebugLog.debug();
			}
			catch(Exception e)
			{
				String msg = "remove all running task error:" + e.getMessage();
				DebugLog.error();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
	}
	
	/**
	 * 清除所有传输任务
	 */
	public static void clearRunningTasks(Context context)
	{
		// Like removeAllRunningTasks, but it covers rows of every type, so normal downloads are
		// reset rather than skipped.
		Cursor cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, DbColumns.downloadColumns,
	            null, null, "_id");
		
		if (cursor != null)
		{
			try
			{
				int id_index = cursor.getColumnIndexOrThrow("_id");
				int status_index = cursor.getColumnIndexOrThrow("status");
				int type_index = cursor.getColumnIndexOrThrow("type");
				
				int num = 0;
				while (cursor.moveToNext())
				{
					int id = cursor.getInt(id_index);
					int status = cursor.getInt(status_index);
					String type = cursor.getString(type_index);
					
					String msg = "id=" + id + 
							",status=" + status + 
							",type=" + type + 
							",=" + (DownloadContract.isSuccessStatus(status) || DownloadContract.isErrorStatus(status)) + ", " + DownloadContract.isFinishedStatus(status);
					DebugLog.verbose();
					
					// Unlike removeAllRunningTasks, any unfinished row is handled here whatever
					// its type. Normal-type rows are reset to "normal" and keep their files.
					if (!DownloadContract.isSuccessStatus(status)
							&& !DownloadContract.isErrorStatus(status))
					{
						num++;
						if (DownloadContract.isNormalType(type))
						{
							// cancelTask reads the row's type itself, so a row that is
							// "normal_disk" gets its cloud transfer cancelled before the reset.
							if (type != null && !"normal".equals(type))
							{
								Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
								cancelTask(context, uri, false, false);
							}
							
							ContentValues values = new ContentValues();
							// Only type and operation are rewritten. The row's status and file are
							// left as they were.
							values.put("type", "normal");
			            	values.put("operation", 0);
			            	context.getContentResolver().update(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id), 
			            			values, null, null);
						}
						else if (DownloadContract.isFinishedStatus(status))
						{
							Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
							cancelTask(context, uri, false, false);
							
							ContentValues values = new ContentValues();
							values.put("status", 200);
			            	values.put("operation", 0);
			            	context.getContentResolver().update(ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id), 
			            			values, null, null);
						}
						else
						{
							Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
							// Unfinished non-normal rows are cancelled with their record and local
							// file deleted.
							cancelTask(context, uri, true, true);
						}
					}
				}
				
				DownloadManagerUtil.refreshNotifications(context);
				
				String msg = "remove all running task finished num=" + num;
				DebugLog.debug();
			}
			catch(Exception e)
			{
				String msg = "remove all running task error:" + e.getMessage();
				DebugLog.error();
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}
	}
	
	/**
	 * 根据网络状况恢复或暂停任务
	 */
	public static void autoResumeTasks(Context context, boolean force)
	{
		// Nothing happens unless the auto-resume preference is on. force skips the check that the
		// app is in the foreground.
		if (BrowserPreferences.getInstance().autoResumeTransfers
				&& (force || NetworkUtils.isAppOnTop(context, context.getPackageName())))
		{
			// Wi-Fi resumes every stopped task. Any other network type pauses running ones. Both
			// calls pass manual false, so rows with control 1 stay paused.
			if (ConnectivityManager.TYPE_WIFI == NetworkUtils.getNetworkType(context))
			{
				resumeAllFinishedTasks(context, false);
				
				DebugLog.verbose();
			}
			else
			{
				pauseAllRunningTasks(context, false);
				// Notifications are refreshed only after pausing; the resume path refreshes them
				// per row inside resumeAllFinishedTasks.
				DownloadManagerUtil.refreshNotifications(context);
				
				DebugLog.verbose();
			}
		}
	}
	
	/**
	 * 根据uri对象查询出cursor
	 */
	public static Cursor queryCursorForUri(Context context, Object uri_file)
	{
		Cursor cursor = null;
		
		// Any argument that is not a Uri gives null. The caller owns a returned cursor and has to
		// close it.
		if (uri_file instanceof Uri)
		{
			cursor = context.getContentResolver().query((Uri)uri_file, DbColumns.downloadColumns,
				null, null, null);
		}
		
		return cursor;
	}
	
	/**
	 * title and message are string resource ids. The yes button gets a ConfirmClickListener bound
	 * to the activity, and the no button gets a CancelClickListener.
	 */
	public static void showTransferDialog(Activity activity, int title, int message)
	{
		Dialog dialog = new MxAlertDialog.Builder(activity).
				setTitle(title).
				setMessage(message).
				setPositiveButton(R.string.yes, new ConfirmClickListener(activity)).
				setNegativeButton(R.string.no, new CancelClickListener()).
				create();
		
		dialog.show();
	}
	
	public static void addNewCloudFileNum(Context context, int num)
	{
		String accountName = AccountManager.getInstance().getAccountName();
		// The counter lives in the preferences of the current account, so each account has its own
		// count.
		SharedPreferences prefs = CloudFileSyncManager.getPreferences(context, accountName);
		
		// A num of zero or less resets the counter instead of subtracting. With a stored 3, num 2
		// gives 5 and num -1 gives 0.
		if (num <= 0)
		{
			prefs.edit().putInt("new_cloud_file_num", 0).commit();
		}
		else
		{
			int nNewCloudFileNum = prefs.getInt("new_cloud_file_num", 0);
			prefs.edit().
			putInt("new_cloud_file_num", nNewCloudFileNum + num).
			commit();
		}
	}
	
	public static int getNewCloudFileNum(Context context)
	{
		String accountName = AccountManager.getInstance().getAccountName();
		SharedPreferences prefs = CloudFileSyncManager.getPreferences(context, accountName);
		// The same per-account key as addNewCloudFileNum is read, with 0 when it was never set.
		int nNewCloudFileNum = prefs.getInt("new_cloud_file_num", 0);
		
		return nNewCloudFileNum;
	}
	
	/**
	 * 在异步线程中执行文件任务的处理
	 */
	public static void postCloudTask(int operation)
	{
		// The operation is wrapped in a CloudTask and queued on AsyncQueue, so this method returns
		// before the work runs.
		AsyncQueue.getInstance().post(new CloudTask(operation));
	}
	
	/**
	 * Adds finished downloads to the count of new files on the phone.
	 */
	public static void onDownloadSuccess(int num)
	{
		// The current count is read through getNewLocalFileNum and the sum is saved, so num 2 on a
		// stored 4 gives 6. A negative num lowers the count.
		BrowserPreferences.getInstance().saveInt("new_local_file_num", getNewLocalFileNum() + num);
	}
	
	/**
	 * 获得新增的手机文件数量
	 */
	public static int getNewLocalFileNum()
	{
		// 0 is returned until onDownloadSuccess has saved a value.
		return BrowserPreferences.getInstance().getInt("new_local_file_num", 0);
	}
}
