/*
 * Wraps the shared CloudFileSyncManager for the "disk" app. A single, eagerly created instance
 * registers a result callback in initTransfer. Each upload, put, get, download, delete, update and
 * list call then forwards to the manager under the "disk" app name and returns its code, or 0 when
 * encoding the data throws. Results arrive later through FileSyncCallback objects. The callback
 * built in initTransfer routes outcomes that carry a Uri to DownloadService and toasts other
 * failures, while DiskDataPutCallback counts FileMessage put successes or hands failures to
 * ResendManager. initTransfer must run first, because it sets the Context that the callbacks and
 * toasts use.
 */
package com.mx.garralia.cloud.disk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudDownloadCallback;
import com.mx.garralia.cloud.CloudFileSyncManager;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.cloud.CloudUploadCallback;
import com.mx.garralia.cloud.FileSyncUserData;
import com.mx.garralia.cloud.filesync.FileEntry;
import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.filesync.FileSyncCallback;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.cloud.resend.ResendManager;
import com.mx.garralia.cloud.resend.message.FileMessage;
import com.mx.garralia.download.DownloadService;
import com.mx.garralia.webutil.NetworkUtils;
import com.mx.garralia.util.DebugLog;

import java.util.ArrayList;

public class CloudDiskTransfer {
	/**
	 * Set by initTransfer and read by the callbacks and toasts; it stays null until then, so
	 * building CloudUploadCallback or CloudDownloadCallback, or showing a toast, relies on
	 * initTransfer having run.
	 */
	Context context;
	/**
	 * True only after register returned 0 in initTransfer; stop clears it, and isReady reports it.
	 */
	private boolean ready = false;
	private SimpleFileSyncCallback syncCallback;

	/**
	 * Created when the class loads; the private constructor keeps this the only instance.
	 */
	private final static CloudDiskTransfer instance = new CloudDiskTransfer();

	private CloudDiskTransfer() {
	}

	public static CloudDiskTransfer getInstance() {
		return instance;
	}

	/**
	 * Stores the context, builds the shared result callback and registers it under "disk" in three
	 * callback slots, each paired with this instance as userdata. Returns true only when register
	 * returns 0. Calling it again replaces the context and callback and registers again.
	 */
	public boolean initTransfer(Context context) {
		this.context = context;
		syncCallback = new SimpleFileSyncCallback() {
			@Override
			public int on_return(String user_id, String app_name, String in_path, int in_ret_code, Object in_userdata, byte[] in_data, int in_data_len) {
				String ERRMSG = "DiskHttpTransfer err:";
				// The base on_return logs first, and its result (0 in SimpleFileSyncCallback) is
				// what this callback returns. The base call uses in_userdata.toString(), so
				// in_userdata must not be null here.
				int ret = super.on_return(user_id, app_name, in_path, in_ret_code, in_userdata, in_data, in_data_len);
				Object path = null;
				Uri uri = null;
				// A String userdata is itself the path, and a FileSyncUserData supplies both path
				// and uri. Any other type leaves both null, so a failure code then gives a toast
				// with an empty path.
				if (in_userdata != null && in_userdata instanceof String) {
					path = in_userdata;
				}
				if (in_userdata != null && in_userdata instanceof FileSyncUserData) {
					path = ((FileSyncUserData) in_userdata).path;
					uri = ((FileSyncUserData) in_userdata).uri;
				}
				// Appends a label for the code to ERRMSG. Codes with no case, and cases such as 0,
				// -101, -102 and -300 that append an empty string, keep only the prefix. For
				// example, -106 gives "DiskHttpTransfer err: SYSTEM_NETWORK_ERR ".
				switch (in_ret_code) {
					case 0:
						ERRMSG += "";
						break;
					case -101:
						ERRMSG += "";
						break;
					case -102:
						ERRMSG += "";
						break;
					case -103:
						ERRMSG += " PATH_INVALID";
						break;
					case -104:
						ERRMSG += " PATH_VERSION_CONFLICT";
						break;
					case -105:
						ERRMSG += " 指定的版本不存在";
						break;
					case -106:
						ERRMSG += " SYSTEM_NETWORK_ERR ";
						break;
					case -107:
						ERRMSG += " SYSTEM_TIMEOUT_ERR";
						break;
					case -136:
						ERRMSG += " USER_TYPE_INVALID";
						break;
					case -138:
						ERRMSG += " USER_SAVING_OVERQUOTA";
						break;
					case -139:
						ERRMSG += " USER_TRAFFIC_OVERQUOTA";
						break;
					case -140:
						ERRMSG += " USER_STATE_INVALID";
						break;
					case -300:
						ERRMSG += "";
						break;
					case -301:
						ERRMSG += ":";
						break;
					case -302:
						ERRMSG += ":";
						break;
					case -303:
						ERRMSG += ":";
						break;
					case -304:
						ERRMSG += ":";
						break;
					case -305:
						ERRMSG += ":目录不空";
						break;
					case -306:
						ERRMSG += ":操作正在进行中";
						break;
					case -700:
						ERRMSG += " 参数错误";
						break;
					case -701:
						ERRMSG += " 需要用户授权";
						break;
					case -702:
						ERRMSG += " 用户已被禁止";
						break;
					case -703:
						ERRMSG += ":用户不存在";
						break;
					case -704:
						ERRMSG += ":需要用户登录";
						break;
					case -705:
						ERRMSG += ":当前用户名已存在";
						break;
					case -706:
						ERRMSG += ":未加好友";
						break;
					case -707:
						ERRMSG += ":需要后台支持";
						break;
					case -708:
						ERRMSG += ":离线包接收信任请求失败";
						break;
					case -1000:
						ERRMSG += " 文件被频通通道断开中断";
						break;
					case -1001:
						ERRMSG += " 数据被频通通道断开中断";
						break;
					case -1002:
						ERRMSG += " 频通通道连接失败";
						break;
					case -1003:
						ERRMSG += " 局域网频传通道连接失败";
						break;
					case -1004:
						ERRMSG += " 频传通道不存在，可能未登录";
						break;
					case -1005:
						ERRMSG += " 频通局域网 token 错误 ";
						break;
					case -1500:
						ERRMSG += " 输入参数错误";
						break;
					case -1501:
						ERRMSG += "创建任务失败";
						break;
					case -1502:
						ERRMSG += "无效的任务";
						break;
					case -1503:
						ERRMSG += "配置错误";
						break;
					case -1504:
						ERRMSG += "断点续传数据校验失败，文件可能被修改";
						break;
					case -1505:
						ERRMSG += "执行中的 i/o 错误// 可能文件无法读写";
						break;
					case -1506:
						ERRMSG += "网络断开";
						break;
					case -1507:
						ERRMSG += "无权访问";
						break;
					case -1508:
						ERRMSG += "同步会话不存在";
						break;
					case -1509:
						ERRMSG += "服务器无法创建目录，指定目录可能已经存在";
						break;
					case -1510:
						ERRMSG += "服务器返回无效的数据";
						break;
					case -1511:
						ERRMSG += "服务器返回错误";
						break;
					case -1512:
						ERRMSG += "分段数据超出文件大小";
						break;
					case -1513:
						ERRMSG += "分段数据索引错误";
						break;
					case -1514:
						ERRMSG += "分段大小错误";
						break;
					case -1515:
						ERRMSG += "分段其余数据大小错误";
						break;
					case -1516:
						ERRMSG += "网络传输错误";
						break;
					case -1517:
						ERRMSG += "网络接收错误";
						break;
					case -1518:
						ERRMSG += "网络超时";
						break;
					case -1519:
						ERRMSG += "网络错误";
						break;
					case -1520:
						ERRMSG += "断点续传数据版本不存在";
						break;
					case -1521:
						ERRMSG += "分段创建文件失败";
						break;
					case -1522:
						ERRMSG += "缓冲区不足，一般由频通接收数据出错出现此引起问题";
						break;
					case -1523:
						ERRMSG += "由于分段以无效分段的形式重复转送没有准备好的文件无效";
						break;
					case -1524:
						ERRMSG += "分段文件合入错误，这暗示有一些实现错误";
						break;
					case -1525:
						ERRMSG += "未知（unknown）数据，一般文件似乎以及删除";
						break;
					case -1526:
						ERRMSG += "分段文件内容大小溢出了数据头中定义的大小";
						break;
					case -1527:
						ERRMSG += "分段重复";
						break;
					case -1528:
						ERRMSG += "服务器分段不存在，一般是因为上传会话已经完成或取消";
						break;
					case -1529:
						ERRMSG += "分段重发";
						break;
				}
				// With a uri, the result is handed to the download service whatever the code,
				// including 0; without one, a toast appears only on failure.
				if (uri != null) {
					Intent intent = new Intent(context, DownloadService.class);
					intent.setData(uri);
					// The raw code travels in the "err" extra, so DownloadService receives 0 on
					// success and the negative code on failure.
					intent.putExtra("err", in_ret_code);
					context.startService(intent);
				} else {
					if (in_ret_code != 0) {
						// A null path shows as an empty line under the fail message.
						path = path == null ? "" : path;
						NetworkUtils.showToast(context, context.getString(R.string.file_sync_fail) + "\n" + path);
					}
				}
				return ret;
			}
		};
		int ret = CloudFileSyncManager.getInstance().register("disk",
				AppConfig.diskAppParam, 3,
				syncCallback, this, syncCallback, this, syncCallback, this, true, true);

		if (ret == 0) {
			ready = true;
		} else {
			ready = false;
		}

		String msg = "DiskTransfer inited ok,ret=" + ret;
		DebugLog.log();
		return ready;
	}

	/**
	 * Convenience overload: key becomes the local path and fileName the server path. A new
	 * CloudUploadCallback handles both callback slots, with uri as the userdata for each.
	 */
	public int uploadFileNonblock(String source, String key, String fileName, Uri uri) {
		return uploadFileNonblock(key, fileName, new CloudUploadCallback(context), uri, uri);
	}


	/**
	 * 异步服务器文件上传
	 * @param localPath 本地路径
	 * @param destPath 上传路径
	 * @param in_userdata1 用户数据1
	 * @param progress_in_userdata2 用户数据2
	 * @return 操作的返回码
	 */
	public int uploadFileNonblock(String localPath, String destPath, FileSyncCallback callback, Object in_userdata1, Object progress_in_userdata2) {
		// Puts in FAIL_CONFLICT mode; the same callback fills both callback slots, paired with
		// in_userdata1 and progress_in_userdata2 respectively.
		int ret = CloudFileSyncManager.getInstance().uploadFile("disk",
				destPath, FileSync.PUT_MODE.FAIL_CONFLICT,
				localPath, callback, in_userdata1, callback, progress_in_userdata2);

		String msg = "upload file :"  + localPath + " ret:" + ret;
		DebugLog.log();
		return ret;
	}

	/**
	 * 异步上传数据
	 * 将上传数据保存为一个名字为 key 的文件
	 */
	public int putDataNonblock(String key, String content, Uri uri) {
		//对路径进行本地处理
		String serverPath = genServerPath(key);
		int ret = 0;
		try {
			// UTF-8 encoding makes bytes.length a byte count, not a char count: "é" is one char
			// but two bytes. A null content throws here; the exception is printed and 0 is
			// returned.
			byte[] bytes = content.getBytes("utf-8");
			// The new CloudDownloadCallback handles this upload's notifications, with uri as the
			// userdata in both slots.
			CloudDownloadCallback callback = new CloudDownloadCallback(context);
			ret = CloudFileSyncManager.getInstance().putData("disk", serverPath,
					FileSync.PUT_MODE.FAIL_CONFLICT, bytes, bytes.length, callback, uri, callback, uri, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String msg = "upload data :" + key + " ret:" + ret;
		DebugLog.log();
		return ret;
	}

	/**
	 * Uploads data to fileMessage.serverPath as given, without genServerPath, and marks the
	 * message "uploading" before the call. A fresh DiskDataPutCallback gets fileMessage as
	 * userdata so that it can resend it on failure. It must run on a thread with a Looper, because
	 * building that callback creates a Handler with the no-argument constructor.
	 */
	public int putData(String data, FileMessage fileMessage) {
		int ret = 0;
		String key = fileMessage.key;
		String serverPath = fileMessage.serverPath;
		fileMessage.status = "uploading";
		CloudDiskTransfer.DiskDataPutCallback callback = new CloudDiskTransfer.DiskDataPutCallback();
		try {
			byte[] bytes = data.getBytes("utf-8");
			ret = CloudFileSyncManager.getInstance().putData("disk", serverPath,
							FileSync.PUT_MODE.FAIL_CONFLICT, bytes, bytes.length,callback,
							fileMessage, callback, fileMessage, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String msg = "upload data :" + key + " ret:" + ret;
		DebugLog.log();
		return ret;
	}

	/**
	 * 异步上传数据
	 * 将上传数据保存为一个名字为 key 的文件
	 */
	public int putDataNonblock(String key, String data, FileSyncCallback callback, Object in_userdata) {
		//对路径进行本地处理
		String serverPath = genServerPath(key);
		// Same flow as the Uri overload, but the caller's callback and in_userdata fill both
		// slots; it returns 0 if encoding throws.
		int ret = 0;
		try {
			byte[] bytes = data.getBytes("utf-8");
			ret = CloudFileSyncManager.getInstance().putData("disk",
					serverPath, FileSync.PUT_MODE.FAIL_CONFLICT, bytes, bytes.length, callback, in_userdata, callback, in_userdata, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String msg = "upload data :" + key + " ret:" + ret;
		DebugLog.log();
		return ret;
	}

	/**
	 * Prefixes a slash: key "notes/a.txt" gives "/notes/a.txt", and a key that already starts with
	 * "/" gives a double slash such as "//a.txt".
	 */
	public static String genServerPath(String key) {
		String serverPath = "/" + key;
		return serverPath;
	}

	/**
	 * 异步拉取文件
	 */
	public int getDataNonblock(String key, FileSyncCallback callback, Object in_userdata) {
		// key goes to getData unchanged, without the leading slash that genServerPath adds in the
		// putDataNonblock methods.
		int ret = CloudFileSyncManager.getInstance().getData("disk", key, callback, in_userdata, callback, in_userdata);

		String msg = "get data :" + key + " ret:" + ret;
		DebugLog.log();
		return ret;
	}

	/**
	 * 异步下载文件
	 */
	public int downloadFileNonblock(String source, String key, String destPath, Uri uri) {
		// source is the server path and destPath the local target; key is used only in the log
		// text. The FileSyncUserData carries just the uri, and the same object is the userdata for
		// both callback slots.
		CloudDownloadCallback callback = new CloudDownloadCallback(context);
		FileSyncUserData userData = new FileSyncUserData();
		userData.uri = uri;
		int ret = CloudFileSyncManager.getInstance().downloadFile("disk",
				source, destPath, callback, userData, callback, userData);

		String msg = "download file nonblock :" + key + " ret:" + ret;
		DebugLog.log();
		return ret;
	}

	/**
	 * 异步下载文件
	 */
	public int downloadFileNonblock(String destPath, String source, String localPath, FileSyncCallback callback, Object in_userdata1, Object in_userdata2) {
		// destPath is passed as the server path and localPath as the local target; source is used
		// only in the log text.
		int ret = CloudFileSyncManager.getInstance().downloadFile("disk",
				destPath, localPath, callback, in_userdata1, callback, in_userdata2);

		String msg = "upload file :"  + source + " ret:" + ret;
		DebugLog.log();
		return ret;
	}

	/**
	 * 异步删除文件
	 */
	public int deleteFileNonblock(String filePath, FileSyncCallback callback, Object in_userdata) {
		// filePath is forwarded unchanged; the outcome reaches callback together with in_userdata.
		int ret = CloudFileSyncManager.getInstance().deleteFile("disk",
				filePath, callback, in_userdata, false);

		String msg = "delete file ret:" + ret;
		DebugLog.log();
		return ret;
	}

	/**
	 * 异步更新数据信息
	 */
	public int update(FileSyncCallback callback, Object in_userdata) {
		int ret = CloudFileSyncManager.getInstance().update("disk", callback, in_userdata);

		String msg = "update ret:" + ret;
		DebugLog.log();
		return ret;
	}

	/**
	 * 返回该 app 下文件列表信息
	 */
	public int getFileList(ArrayList<FileEntry> fileList) {
		// The manager fills the caller's list, and fileList must not be null because its size is
		// read for the log text.
		int ret = CloudFileSyncManager.getInstance().getFileList("disk", fileList);
		String msg = "getFileList ret:" + ret + ",size=" + fileList.size();
		DebugLog.log();
		return ret;
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Clears ready before unregistering, so isReady already reports false while shutdown runs.
	 */
	public void stop() {
		ready = false;
		CloudFileSyncManager.getInstance().unregister("disk");
	}

	/**
	 * Result handler for putData. On success it toasts, adds one to the new cloud file count and
	 * refreshes the resend list. On failure it marks the FileMessage "uploading" again and hands
	 * it to ResendManager.resendNow. As an inner class it reads the outer context.
	 */
	class DiskDataPutCallback extends SimpleFileSyncCallback {
		/**
		 * The no-argument constructor binds it to the Looper of the thread that builds the
		 * callback, so the resend list refresh runs on that thread rather than on the one calling
		 * on_return.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.update_resend_count) {
					ResendManager.notifyResendDatasetChange();
				}
			}
		};

		@Override
		public int on_return(String user_id, String app_name, String in_path, int in_ret_code, Object in_userdata, byte[] in_data, int in_data_len) {
			if (in_ret_code == 0) {
				NetworkUtils.showToast(context.getApplicationContext(), R.string.sync_complete);
				CloudTransferHelper.addNewCloudFileNum(context, 1);
				handler.sendEmptyMessage(R.id.update_resend_count);
			} else {
				((FileMessage) in_userdata).status = "uploading";
				// in_userdata must be the FileMessage given in putData; any other type throws
				// ClassCastException here.
				ResendManager.getInstance().resendNow((FileMessage)in_userdata);
				NetworkUtils.showToast(context.getApplicationContext(), R.string.sync_fail);
			}
			// The base call runs after the handling above, and its 0 is returned.
			return super.on_return(user_id, app_name, in_path, in_ret_code, in_userdata, in_data, in_data_len);
		}
	}
}
