/*
 * Sends the activity's current item to the device tapped in the device list. It builds a
 * FileMessage from the activity's data, type, title, URL, file path and size, and picks the server
 * path by whether the target is a device or the cloud disk. It then hands the message to
 * ResendManager with the activity's notify handler and closes the activity.
 */
package com.mx.garralia.cloud;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.resend.ResendManager;
import com.mx.garralia.cloud.resend.message.FileMessage;
import com.mx.garralia.util.DebugLog;

final class ResendItemClickListener implements AdapterView.OnItemClickListener {
   final MxCloudSendActivity activity;

   ResendItemClickListener(MxCloudSendActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      CloudDevice entry = this.activity.deviceAdapter.getItem(position);
      // Rows of type device/load are ignored. A null entry still goes on, as a cloud-disk send
      // with no target.
      if(entry == null || !entry.type.equals("device/load")) {
         boolean toDevice;
         // Any non-null entry whose type is not device/cloud counts as a device send.
         if(entry != null && !entry.type.equals("device/cloud")) {
            toDevice = true;
         } else {
            toDevice = false;
         }

         CloudDevice selected = this.activity.deviceAdapter.getItem(position);
         String clickLog = "onItemClick position " + position + ";data = " + String.valueOf(selected) + "; mdata = " + this.activity.data + ";mType = " + this.activity.type;
         DebugLog.info();
         FileMessage fileMessage = new FileMessage();
         fileMessage.target = selected != null ? selected.deviceId : null;
         fileMessage.type = this.activity.type;
         fileMessage.data = this.activity.data;
         fileMessage.toDevice = toDevice;
         fileMessage.title = this.activity.title;
         fileMessage.fileName = MxCloudSendActivity.getFileName(this.activity.data, this.activity.type);
         fileMessage.url = this.activity.url;
         fileMessage.filePath = this.activity.filePath;
         if(toDevice) {
            // Device sends use the shared transfer server path, while cloud sends derive one from
            // the file name.
            fileMessage.serverPath = MxDataTransfer.getInstance().getServerPath();
         } else {
            fileMessage.serverPath = CloudDiskTransfer.genServerPath(fileMessage.fileName);
         }

         fileMessage.fileSize = this.activity.fileSize;
         // entry and selected come from the same position, so the name belongs to the same row as
         // the target id.
         fileMessage.targetName = entry != null ? entry.name : null;
         ResendManager.getInstance().resend(fileMessage, this.activity.getNotifyHandler());
         String paramsLog = "params=" + fileMessage.toString();
         DebugLog.info();
         // The activity finishes right after resend returns.
         this.activity.finish();
      }

   }
}
