/*
 * Deletes a file message on a background thread through MxDataTransfer.deleteFileMessage. The
 * local copy is removed only when that call reports success. When statistics are enabled, the
 * outcome is recorded as an event. The task returns the same success flag it recorded.
 */
package com.mx.garralia.cloud;

import android.os.AsyncTask;

import com.mx.garralia.CloudFileHelper;
import com.mx.garralia.statistics.StatisticsManager;
import com.mx.garralia.statistics.record.StatisticsRecorder;
import com.mx.garralia.statistics.record.event.DeleteFileEvent;
import com.mx.garralia.statistics.record.event.StatisticsEvent;
import com.mx.garralia.util.DebugLog;

final class DeleteFileMsgTask extends AsyncTask<Object, Object, Boolean> {

	final MxDataTransfer transfer;
	final String fileName;
	final String msgId;

	DeleteFileMsgTask(MxDataTransfer transfer, String msgId, String fileName) {
		this.transfer = transfer;
		this.msgId = msgId;
		this.fileName = fileName;
	}

	@Override
	protected final Boolean doInBackground(Object[] params) {
		boolean ret = transfer.deleteFileMessage(msgId, fileName);

		String tag = MxDataTransfer.TAG;
		String log = "execAsyncDeleteFileMsg result = " + ret;
		DebugLog.info();

		if (ret) {
			// The local file is looked up by msgId, not fileName. A failed server delete leaves
			// the local file in place.
			CloudFileHelper.deleteLocalFile(msgId);
		}

		StatisticsManager manager = StatisticsManager.getInstance();
		if (manager.enabled) {
			// The event obtained for msgId is filled and submitted only when its payload is a
			// DeleteFileEvent; any other payload is left unsubmitted.
			StatisticsEvent event = StatisticsRecorder.obtainEvent(msgId, 3);
			if (event.payload instanceof DeleteFileEvent) {
				DeleteFileEvent deleteEvent = (DeleteFileEvent) event.payload;
				deleteEvent.fileName = fileName;
				deleteEvent.success = ret;
				StatisticsManager.getInstance().submitEvent(event);
			}
		}

		return ret;
	}

}
