/*
 * Unrelated static helpers. The only shared state is enterTime: onEnter stores the uptime clock
 * and onExit logs the time passed since then. Pairs must not nest, because an inner onEnter resets
 * the start for the outer onExit.
 */
package com.mx.garralia.util;

import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;

import com.mx.garralia.webutil.NetworkUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.UUID;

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
        // Characters in the list pass unchanged, so existing "%20" escapes and the URL's structure
        // stay, while a space becomes "%20".
        return Uri.encode(url, ":/?#[]@$&+,;=%");
    }

    /** The 16 bytes of a random UUID. */
    public static byte[] generateUuidBytes() {
        UUID uuid = UUID.randomUUID();
        // Big-endian with the high half first, so the bytes follow the UUID's usual hex order.
        return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array();
    }

    /** The index of the highest set bit, e.g. 0 for 1 and 3 for 8; -1 for 0. */
    public static int log2(int n) {
        // Works from the count of leading zeros: 8 has 28, so 31 - 28 = 3; 0 has 32, giving -1.
        return 31 - Integer.numberOfLeadingZeros(n);
    }

    /** Extracts the zip file at path into the folder that holds it, as NetworkUtils.unzip does. */
    public static void unzip(String path) {
        File file = new File(path);
        NetworkUtils.unzip(file, file.getParent());
    }

    /** Starts the timer that onExit reads. */
    public static void onEnter() {
        enterTime = SystemClock.uptimeMillis();
    }

    /** Logs the time since onEnter and the method it was called from. */
    public static void onExit() {
        // Index 0 is this method and 1 is the method that called onExit.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d("MiscUtils", caller.getClassName() + "." + caller.getMethodName() + " took "
                + (SystemClock.uptimeMillis() - enterTime) + " ms");
    }

    /**
     * A local check of a phone number before a code is requested: 47 if it is all digits,
     * otherwise 57, the "wrong number" error. The code argument is not read.
     */
    public static int getValidationCodeQuick(String phone, String code) {
        // matches must cover the whole string, so "+12" and "12 34" both give 57.
        return phone.matches("\\d+") ? 47 : 57;
    }
}
