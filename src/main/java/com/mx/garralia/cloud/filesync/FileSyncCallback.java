/*
 * Declares every event the file sync engine raises: the result and progress of single-path
 * operations, sign-in and emptiness notices, change notices one at a time or as a batch of
 * FileEntry, and the local-network counterparts named with ls. Implementations only react. The
 * engine drives the order of calls and picks the thread, so a screen that touches views must move
 * that work onto its own UI thread, as DownloadActivity does with runOnUiThread.
 */
package com.mx.garralia.cloud.filesync;

/**
 * Receives the events of the file sync engine (CloudFileSyncManager). Each call gets back the
 * userdata object the caller passed with the operation; the return value is not read.
 */
public interface FileSyncCallback {

    /**
     * An operation ended. error is 0 on success, or one of the engine's negative codes (-12 when the
     * task was paused or cancelled). data holds dataLen bytes the server sent back (getData, update).
     */
    int on_return(String userId, String appName, String path, int error, Object userData, byte[] data, int dataLen);

    /**
     * Progress of an upload or download: bytes done of total, and the bytes moved in the last second.
     */
    int on_progress(String userId, String appName, String path, long total, long done, long speed, Object userData);

    int on_auth_notify(String userId, boolean success, Object userData);

    int on_empty_notify(String userId, String appName, boolean empty, Object userData);

    /**
     * One changed path per call, with its hash bytes, their count and the new version.
     */
    int on_change_notify(String userId, int notifyMode, String appName, String path, boolean isDelete, boolean isDir,
            byte[] fileHash, int hashSize, long version, Object userData);

    /**
     * The batch form of a change notice: one call carries several FileEntry items for the same
     * app.
     */
    int on_patch_change_notify(String userId, int notifyMode, String appName, FileEntry[] entries, Object userData);

    int on_ls_progress(String userId, String appName, String moduleId, String path, long total, long done, long speed,
            Object userData);

    int on_ls_return(String userId, String appName, String moduleId, String path, int error, Object userData, byte[] data,
            int dataLen);

    /**
     * Reports an item another device sent over the local network, described by a LanSyncFileInfo.
     */
    int on_ls_recv(int tagType, int timestamp, int error, LanSyncFileInfo info, Object userData);

    int test(String text);
}
