/*
 * Removes a received file by its sender's path in two steps. First every local path stored in the
 * matching transfer rows is deleted from disk, then the rows themselves are deleted through the
 * same content provider.
 */
package com.mx.garralia;

import android.content.Context;
import android.database.Cursor;

import com.mx.garralia.download.DownloadContract;

import java.io.File;

/**
 * The local copies of the files other devices sent: each is the transfer row whose server_path is
 * the message's path, with the file at its _data.
 */
public final class CloudFileHelper {

    private CloudFileHelper() {
    }

    /**
     * Deletes the received file of the message at serverPath and its transfer row.
     */
    public static void deleteLocalFile(String serverPath) {
        Context context = AppConfig.getInstance().getAppContext();
        Cursor cursor = context.getContentResolver().query(DownloadContract.CONTENT_URI, new String[] {"_data"},
                "server_path = ?", new String[] {serverPath}, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        new File(path).delete();
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // The rows are deleted last because they hold the paths; this delete runs even when the
        // query returned a null cursor.
        context.getContentResolver().delete(DownloadContract.CONTENT_URI, "server_path = ?", new String[] {serverPath});
    }
}
