/*
 * Static file helpers built on java.io and on Android's Environment and TextUtils; reading goes
 * through NetworkUtils.readStream. I/O errors are printed and swallowed, so callers get null from
 * readString and no signal at all from writeString.
 */
package com.mx.garralia.util;

import android.os.Environment;
import android.text.TextUtils;

import com.mx.garralia.webutil.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads and writes text files, and names, types and paths of files.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** The UTF-8 text of file, or null if it cannot be read. */
    public static String readString(File file) {
        try {
            return NetworkUtils.readStream(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes text to file as UTF-8, replacing what it held. */
    public static void writeString(String text, File file) {
        // Try-with-resources closes the stream even when the write fails; a failed write can leave
        // the file cut short.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveToFile(String text, String path) {
        writeString(text, new File(path));
    }

    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        // listFiles gives null for a plain file, which ends the recursion. Children are deleted
        // first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** The extension of path in lower case, without the dot; "" if it has none. */
    public static String getFileType(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only the name is used, so a dot in a folder name does not count: "dir.d/file" gives "",
        // and "a.tar.GZ" gives "gz".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
    }

    /** The MIME type that the name's extension stands for, or null if it is not known. */
    public static String getMimeType(String fileName) {
        return URLConnection.guessContentTypeFromName(fileName);
    }

    /** The path of name, which may hold folders, inside the public download folder. */
    public static String getDownloadPath(String name) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(dir, name).getPath();
    }

    /** Removes "." and ".." segments and doubled separators from path. */
    public static String normalizePath(String path) {
        ArrayList<String> parts = new ArrayList<String>();
        // For example, "/a/./b//../c" splits into a, ., b, "", .., c and yields "/a/c". A ".."
        // with nothing before it is dropped, so "../x" gives "x".
        for (String part : path.split("/")) {
            if (part.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (part.length() > 0 && !part.equals(".")) {
                parts.add(part);
            }
        }
        // Only a leading slash is kept; a trailing one is lost.
        return (path.startsWith("/") ? "/" : "") + TextUtils.join("/", parts);
    }
}
