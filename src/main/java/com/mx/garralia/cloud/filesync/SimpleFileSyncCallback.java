/*
 * Default FileSyncCallback whose callback methods each format a description of the notification
 * they receive, call DebugLog.log() and return 0. The CloudDiskTransfer callbacks extend it,
 * override on_return and call up to it. Most methods read their userdata through toString(), so a
 * null userdata throws NullPointerException there.
 */
package com.mx.garralia.cloud.filesync;

import com.mx.garralia.util.DebugLog;

public class SimpleFileSyncCallback
  implements FileSyncCallback
{
  /**
   * Starts as this class's simple name; the constructor then resets it from getLogtag, so a
   * subclass that overrides getLogtag gets its own tag.
   */
  private String logTag = SimpleFileSyncCallback.class.getSimpleName();

  public SimpleFileSyncCallback()
  {
    // getLogtag is called from the constructor, so an override runs before the subclass's own
    // fields are initialized and must not depend on them.
    this.logTag = getLogtag();
  }

  public String getLogtag() {
    return SimpleFileSyncCallback.class.getSimpleName();
  }

  public int on_progress(String in_user_id, String in_app_name, String in_user_path, int in_total_len, int in_done_len, Object in_userdata)
  {
  	// The int variant shows raw byte counts and no speed.
  	String buff = String.format("Progress: user_id(%s),app(%s),path(%s),total(%d),done(%d),userdata(%s)", new Object[] { in_user_id, in_app_name, in_user_path, Integer.valueOf(in_total_len), Integer.valueOf(in_done_len), in_userdata.toString() });
    DebugLog.log();
    return 0;
  }

  @Override
  public int on_return(String in_user_id, String in_app_name, String in_user_path, int in_ret_code, Object in_userdata, byte[] in_data, int in_data_len)
  {
    String buff = String.format("Return: user_id(%s),app(%s),path(%s),err(%d),userdata(%s)", new Object[] { in_user_id, in_app_name, in_user_path, Integer.valueOf(in_ret_code), in_userdata.toString() });
    DebugLog.log();

    // The payload is logged only on success with a positive length. new String(in_data) decodes
    // the whole array with the platform charset, not just the first in_data_len bytes.
    if ((in_ret_code == 0) && (in_data_len > 0))
    {
      String data = new String(in_data);
      buff = String.format("Return: OutdataLen(%d),OutData(%s)", new Object[] { Integer.valueOf(in_data_len), data });
      DebugLog.log();
    }
    return 0;
  }

  @Override
  public int on_auth_notify(String in_user_id, boolean in_ret_flag, Object in_userdata)
  {
  	String buff = String.format("AuthNotify: user_id(%s),success(%b),userdata(%s)", new Object[] { in_user_id, Boolean.valueOf(in_ret_flag), in_userdata.toString() });
    DebugLog.log();
    return 0;
  }

  @Override
  public int on_empty_notify(String in_user_id, String in_app_name, boolean in_no_file_flag, Object in_userdata)
  {
  	String buff = String.format("EmptyNotify: user_id(%s),app_name(%s),empty(%b),userdata(%s)", new Object[] { in_user_id, in_app_name, Boolean.valueOf(in_no_file_flag), in_userdata.toString() });
    DebugLog.log();
    return 0;
  }

  @Override
  public int on_change_notify(String user_id, int notify_mode, String app_name, String path, boolean is_delete, boolean is_dir, byte[] filehash, int hashsize, long version, Object userdata)
  {
    // Decodes only the first hashsize bytes with the platform charset and then trims them; a
    // hashsize larger than filehash.length throws IndexOutOfBoundsException.
    String filehashstr = new String(filehash, 0, hashsize).trim();

    String buff = String.format("ChangeNotify:user_id(%s),app(%s),mode(%d),path(%s),del(%b),dir(%b),buff(%s),size(%d),mtime(%d),userdata(%s)", new Object[] { user_id, app_name, Integer.valueOf(notify_mode),
      path, Boolean.valueOf(is_delete), Boolean.valueOf(is_dir), filehashstr, Integer.valueOf(hashsize),
      Long.valueOf(version), userdata.toString() });
    DebugLog.log();
    return 0;
  }

  @Override
  public int on_patch_change_notify(String user_id, int notify_mode, String app_name, FileEntry[] entrys, Object in_userdata)
  {
    // Concatenation prints entrys as the array's type and identity hash rather than its elements,
    // and turns a null userdata into "null".
    String buff = "on_patch_change_notify user_id = " + user_id + 
      ";notify_mode = " + notify_mode + ";appname = " + app_name + 
      ";entrys= " + entrys + ";userdata = " + in_userdata;

    DebugLog.log();
    return 0;
  }

  @Override
  public int on_progress(String in_user_id, String in_app_name, String in_user_path, long in_total_len, long in_done_len, long in_speed, Object in_userdata)
  {
  	// (speed + 1023) / 1024 rounds up to whole KB/s: 1025 B/s shows 2, 1024 shows 1 and 0 shows 0.
  	String buff = String.format("Progress: user_id(%s),app(%s),path(%s),total(%d),done(%d),speed(%dKB/s),userdata(%s)", new Object[] { in_user_id, in_app_name, in_user_path, Long.valueOf(in_total_len), Long.valueOf(in_done_len), Long.valueOf((in_speed + 1023L) / 1024L), in_userdata.toString() });
    DebugLog.log();
    return 0;
  }

  @Override
  public int on_ls_progress(String user_id, String app_name, String module_id, String path, long total_len, long done_len, long speed, Object userdata)
  {
  	// module_id leads the record, and speed rounds up to KB/s as in on_progress.
  	String buff = String.format("Progress(%s): user_id(%s),app(%s),path(%s),total(%d),done(%d),speed(%dKB/s),userdata(%s)",
  			new Object[] { module_id, user_id, app_name, path, Long.valueOf(total_len), Long.valueOf(done_len),
  			Long.valueOf((speed + 1023L) / 1024L), userdata.toString() });
    DebugLog.log();
    return 0;
  }

  @Override
  public int on_ls_return(String user_id, String app_name, String module_id, String path, int err, Object userdata, byte[] data, int data_len)
  {
    String buff = String.format("Return(%s): user_id(%s),app(%s),path(%s),err(%d),userdata(%s)", new Object[] { module_id, user_id, app_name, path, Integer.valueOf(err), userdata.toString() });
    DebugLog.log();


    // The same success-only payload log as on_return, with the same whole-array decoding.
    if ((err == 0) && (data_len > 0))
    {
      String data_str = new String(data);
      buff = String.format("Return: OutdataLen(%d),OutData(%s)", new Object[] { Integer.valueOf(data_len), data_str });
      DebugLog.log();
    }
    return 0;
  }

  @Override
  public int on_ls_recv(int notify_tag_type, int notify_timestamp, int err, LanSyncFileInfo recv_notify_info, Object userdata)
  {
    // Prints a notice and returns when info is null, so the field reads below are skipped.
    if (recv_notify_info == null) {
      System.out.println("--------info=null-------------");
      return 0;
    }
    // A zero timestamp marks the begin-receive record; any other value gives the end record, which
    // adds filePath.
    if (notify_timestamp == 0) {
      String buff = String.format("RecvCb[BeginRecv(%d)(%s)],FromUserId(%s),FromDev(%s),AppName(%s),Path(%s),Hash(%s),Description(%s)\n",
      		new Object[] { Integer.valueOf(err), recv_notify_info.tag,
      		recv_notify_info.fromUserId, recv_notify_info.fromDevice, recv_notify_info.appName, recv_notify_info.path, recv_notify_info.hash,
      		recv_notify_info.description });

      DebugLog.log();
    }
    else {
    	String buff = String.format("RecvCb[EndRecv:code(%d)(%s)],FromUserId(%s),FromDev(%s),AppName(%s),Path(%s),Hash(%s),FilePath(%s),Description(%s)\n",
    			new Object[] { Integer.valueOf(err), recv_notify_info.tag, recv_notify_info.fromUserId, recv_notify_info.fromDevice, recv_notify_info.appName, recv_notify_info.path, recv_notify_info.hash, recv_notify_info.filePath, recv_notify_info.description });

      DebugLog.log();

      // Inline data is shown only for a successful tag type 1 with a non-null payload under 200
      // bytes: 199 bytes is logged and 200 is not.
      if ((err == 0) && (notify_tag_type == 1) && (recv_notify_info.data != null) && (recv_notify_info.data.length < 200))
      {
        String data = new String(recv_notify_info.data);
        buff = String.format("Return: OutdataLen(%d),OutData(%s)", new Object[] { Integer.valueOf(recv_notify_info.data.length), data });
        DebugLog.log();
      }
    }

    return 0;
  }

  /**
   * Does nothing and returns 0 for any k.
   */
  @Override
  public int test(String k) {
		return 0;
	};
}
