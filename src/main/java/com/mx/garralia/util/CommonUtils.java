/*
 * Static helpers: one checks the network interfaces through java.net, the other encodes a Bitmap
 * to PNG bytes in memory.
 */
package com.mx.garralia.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Network state without a Context, and bitmap encoding.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** True if a network interface other than loopback is up. */
    public static boolean isNetworkAvailable() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                // An interface being up does not show that any server can be reached. An error
                // while listing the interfaces gives false.
                if (ni.isUp() && !ni.isLoopback()) {
                    return true;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return false;
    }

    /** The bitmap encoded as PNG. */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
