/*
 * Downloads a file for a ShareMessage on a background thread and then routes the message by the
 * result. FileDownloader.download gets the URL, local path and checksum, and its Boolean result
 * decides what onPostExecute does. A download that succeeds is marked downloaded and handed to
 * MxDataTransfer; any other outcome sends the message back through USNDDataSender.
 */
package com.mx.garralia.cloud.resend;

import android.os.AsyncTask;

import com.mx.garralia.cloud.MxDataTransfer;
import com.mx.garralia.cloud.resend.message.ShareMessage;
import com.mx.garralia.webutil.FileDownloader;

import java.io.File;

final class DownloadTask extends AsyncTask {
   final String checksum;
   final String localPath;
   final ShareMessage params;
   final USNDDataSender sender;
   final String url;

   DownloadTask(USNDDataSender sender, String url, String localPath, String checksum, ShareMessage params) {
      this.sender = sender;
      this.url = url;
      this.localPath = localPath;
      this.checksum = checksum;
      this.params = params;
   }

   /**
    * The vararg argument is not read, because every input comes from the constructor fields.
    */
   protected final Object doInBackground(Object[] params) {
      return FileDownloader.download(this.url, this.localPath, this.checksum);
   }

   protected final void onPostExecute(Object result) {
      boolean success;
      label22: {
         // Success needs both a true result and the file present at localPath; every other case
         // falls through to the resend at the end.
         if((Boolean)result) {
            success = true;
            if(success) {
               File file = new File(this.localPath);
               if(file.exists()) {
                  this.params.status = "downloaded";
                  this.params.localPath = this.localPath;
                  MxDataTransfer.getInstance().handleDownloadedFile(this.localPath, this.params);
                  return;
               }
            }
            break label22;
         }

         success = false;
      }

      this.sender.send(this.params);
   }
}
