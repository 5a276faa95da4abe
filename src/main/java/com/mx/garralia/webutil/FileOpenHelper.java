/*
 * Decides which downloaded files open by themselves and hands a file to whatever viewer the system
 * picks for its MIME type. Callers check isAutoOpenType on a bare extension first. open then
 * builds a VIEW intent with a file Uri and starts it, and a missing viewer only logs.
 */
package com.mx.garralia.webutil;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mx.garralia.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Opens a downloaded file in the app that views its type.
 */
public final class FileOpenHelper {

    /** Types opened as soon as they have been downloaded: pictures, text and PDF. */
    private static final Set<String> AUTO_OPEN_TYPES = new HashSet<String>(Arrays.asList(
            "jpg", "jpeg", "png", "gif", "bmp", "txt", "pdf"));

    private FileOpenHelper() {
    }

    /** fileType is an extension as FileUtils.getFileType gives it, e.g. "png". */
    public static boolean isAutoOpenType(String fileType) {
        // The lookup is case-sensitive, so "PNG" or "Pdf" is not an auto-open type.
        return fileType != null && AUTO_OPEN_TYPES.contains(fileType);
    }

    /**
     * Starts the viewer of the file's MIME type; nothing happens when no app views it.
     */
    public static void open(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String mime = FileUtils.getMimeType(path);
        intent.setDataAndType(Uri.fromFile(new File(path)), mime != null ? mime : "*/*");
        // NEW_TASK lets the call come from a non-activity context, such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
