package com.mx.garralia.util;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Helpers that fit nowhere else: SQL and URL escaping, ids, unzipping and a timer around a block
 * of startup work.
 */
public final class MiscUtils {

    private static long enterTime;

    private MiscUtils() {
    }

    /** Doubles each single quote so the text can sit inside '...' in SQL. Null stays null. */
    public static String escapeSql(String s) {
        return s == null ? null : s.replace("'", "''");
    }

    /** Percent-encodes the characters that may not appear in a URL; '%' escapes are kept. */
    public static String encodeUrl(String url) {
        return Uri.encode(url, ":/?#[]@$&+,;=%");
    }

    /** The 16 bytes of a random UUID. */
    public static byte[] generateUuidBytes() {
        UUID uuid = UUID.randomUUID();
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
    }

    /** The index of the highest set bit, e.g. 0 for 1 and 3 for 8; -1 for 0. */
    public static int log2(int n) {
        return 31 - Integer.numberOfLeadingZeros(n);
    }

    /**
     * Extracts the zip file at path into the folder that holds it; an entry that would land outside
     * it is left out.
     */
    public static void unzip(String path) {
        File dir = new File(path).getParentFile();
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(path))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (!target.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Starts the timer that onExit reads. */
    public static void onEnter() {
        enterTime = SystemClock.uptimeMillis();
    }

    /** Logs the time since onEnter and the method it was called from. */
    public static void onExit() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d("MiscUtils", caller.getClassName() + "." + caller.getMethodName() + " took "
                + (SystemClock.uptimeMillis() - enterTime) + " ms");
    }

    /**
     * A local check of a phone number before a code is requested: 47 if it is all digits,
     * otherwise 57, the "wrong number" error. The code argument is not read.
     */
    public static int getValidationCodeQuick(String phone, String code) {
        return phone.matches("\\d+") ? 47 : 57;
    }
}
