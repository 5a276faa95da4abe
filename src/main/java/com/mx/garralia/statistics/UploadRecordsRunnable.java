/*
 * Uploads stored reading records for ReaderStatManager when it is enabled. Pending records are
 * saved first so they are included, and then the body is built. A non-empty body is encrypted,
 * Base64-encoded, URL-encoded and sent as a multipart form with keyid and data parts. After a 200
 * response the records tracked in readedArray are removed from storage by read time; otherwise
 * storage is left as it is for the next run.
 */
package com.mx.garralia.statistics;

import android.text.TextUtils;
import android.util.Base64;

import com.mx.garralia.navigation.reader.ReaderConfig;
import com.mx.garralia.webutil.HttpClient3;
import com.mx.garralia.util.Crypto;
import com.mx.garralia.util.DebugLog;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;

final class UploadRecordsRunnable
  implements Runnable
{
  final ReaderStatManager manager;
  
  UploadRecordsRunnable(ReaderStatManager manager)
  {
    this.manager = manager;
  }
  
  @Override
  public final void run()
  {
    if (this.manager.enabled)
    {
      this.manager.saveRecords((JSONArray)null);
      
      String data = this.manager.buildUploadBody();
      if (!TextUtils.isEmpty(data)) {
        try
        {
          // The domain is substituted again on each run from ReaderConfig.getDomain(), overwriting
          // the manager's uploadUrl.
          this.manager.uploadUrl = "http://log.datacenter.%domain%.example/mx4/android_userreadlog/".replaceAll("%domain%", ReaderConfig.getDomain());
          
          // The flag 2 is Base64.NO_WRAP, so the text carries no newline before URL encoding.
          data = URLEncoder.encode(Base64.encodeToString(Crypto.encrypt(data, "ENCRYPTION_KEY"), 2));
          
          HttpClient3 client = new HttpClient3();
          MultipartEntity data2 = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
          data2.addPart("keyid", new StringBody("default"));
          
          data2.addPart("data", new StringBody(data));
          HttpResponse response = client.execute(this.manager.uploadUrl, data2, 3, 200);
          if ((response != null) && (response.getStatusLine().getStatusCode() == 200))
          {
            String logMessage = "send data succeed~~~,url=" + this.manager.uploadUrl;
            DebugLog.info();
            // Only the read times captured in readedArray are removed, so any records saved after
            // buildUploadBody ran stay in storage.
            this.manager.saveRecords(this.manager.readedArray);
          }
          else
          {
            String logMessage = "send data failed!!! tough luck...err=" + response.getStatusLine().getStatusCode() + ",url=" + this.manager.uploadUrl;
            DebugLog.info();
          }
        }
        catch (Exception exception)
        {
          String message = "" + exception.getMessage();
          DebugLog.error();
        }
      } else {
        this.manager.saveRecords((JSONArray)null);
      }
    }
  }
}
