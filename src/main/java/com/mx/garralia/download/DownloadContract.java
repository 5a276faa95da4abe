/*
 * Names the download provider's URIs and classifies the type and status columns of its rows. Every
 * method is a pure check on one value. Several ranges overlap, so a code can pass more than one
 * test, and null is treated as a normal and a local type but not as a transfer.
 */
package com.mx.garralia.download;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Implementing BaseColumns brings in its _ID and _COUNT column names.
 */
public final class DownloadContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.mx.garralia.kochava.downloadprovider/download");
    public static final Uri RESET_URI = Uri.parse("content://com.mx.garralia.kochava.downloadprovider/resetdb");

    public static boolean isNormalType(String type) {
        boolean isNormal = false;
        // 'local_send' is both normal and local, and 'normal_disk' is normal here yet a transfer
        // type below.
        if(type == null || "normal".equals(type) || "normal_disk".equals(type) || "normal_dsnd".equals(type) || "normal_usnd".equals(type) || "local_send".equals(type)) {
            isNormal = true;
        }
        return isNormal;
    }

    public static boolean isLocalType(String type) {
        boolean isLocalType = false;
        if(type == null || "local_receive".equals(type) || "local_send".equals(type)) {
            isLocalType = true;
        }
        return isLocalType;
    }

    /**
     * Any row but a plain download (type "normal" or none) belongs to a cloud transfer.
     */
    public static boolean isTransferType(String type) {
        return type != null && !"normal".equals(type);
    }

    /** CloudTransferHelper.cancelTask writes 194 on a plain row it cancels. */
    public static boolean isCanceledStatus(int statusCode) {
        return statusCode == 194;
    }

    public static boolean isPendingStatus(int statusCode) {
        return statusCode == 191 || statusCode == 193;
    }

    public static boolean isSuccessStatus(int statusCode) {
        return statusCode >= 200 && statusCode < 300;
    }

    public static boolean isErrorStatus(int statusCode) {
        return statusCode >= 400 && statusCode < 600;
    }

    public static boolean isStatus700(int statusCode) {
        return statusCode == 700;
    }

    public static boolean isStatus492(int statusCode) {
        return statusCode == 492;
    }

    /**
     * Covers 2xx, 400 to 599 and anything above 3000; for example 404 and 3500 are completed while
     * 2500 and 700 are not.
     */
    public static boolean isCompletedStatus(int statusCode) {
        return statusCode >= 200 && statusCode < 300 || statusCode >= 400 && statusCode < 600 || statusCode > 3000;
    }

    public static boolean isStatus190Or192(int statusCode) {
        return statusCode == 192 || statusCode == 190;
    }

    public static boolean isStatus1990(int statusCode) {
        return statusCode == 1990;
    }

    public static boolean isStatus2000(int statusCode) {
        return statusCode == 2000;
    }

    public static boolean isStatus1991(int statusCode) {
        return statusCode == 1991;
    }

    /**
     * Unlike isCompletedStatus, this counts 1990, 1991, 2000 and 2500 to 2999 but no error code;
     * 2500 is finished without being completed, and 404 is the reverse.
     */
    public static boolean isFinishedStatus(int statusCode) {
        return DownloadContract.isSuccessStatus(statusCode) || DownloadContract.isStatus1990(statusCode) || DownloadContract.isStatus1991(statusCode) || DownloadContract.isStatus2000(statusCode) || DownloadContract.isStatus2500Range(statusCode);
    }

    public static boolean isStatus2500Range(int statusCode) {
        return statusCode >= 2500 && statusCode < 3000;
    }

    public static boolean isStatus3500Range(int statusCode) {
        return statusCode >= 3500 && statusCode < 4000;
    }

    /**
     * A code from 2500 to 2999 is also finished; one from 3500 to 3999 is also completed, since it
     * lies above 3000.
     */
    public static boolean isStatusUnhandled(int statusCode) {
        return DownloadContract.isStatus2500Range(statusCode) || DownloadContract.isStatus3500Range(statusCode);
    }
}
