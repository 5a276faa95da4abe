/*
 * Every public operation goes through start, which stamps the signed-in user, the session key and
 * a new numeric id on the transfer. It then registers the transfer with CloudTaskManager and hands
 * it to a pool of three daemon threads. Transfer.run calls execute, removes the transfer from the
 * task manager and then calls on_return, so callbacks run on pool threads. The transfer kinds
 * differ only in execute; ListFiles also stores its parsed list in fileLists, the one shared map,
 * guarded by its own lock.
 */
package com.mx.garralia.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.mx.account.AccountManager;
import com.mx.garralia.cloud.filesync.FileEntry;
import com.mx.garralia.cloud.filesync.FileSync;
import com.mx.garralia.cloud.filesync.FileSyncCallback;
import com.mx.garralia.webutil.HttpClient3;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The file sync engine: moves files and small data items between this device and the signed-in
 * user's areas on the file sync server, one area per app ("disk", "dsnd", "usnd", "tbsc").
 * Operations return 0 once queued, run on background threads and report to their FileSyncCallback
 * (on_progress, then on_return with 0 or a negative error code).
 *
 * The server keeps each file at https://cs-s.example/filesync/&lt;app&gt;/&lt;user id&gt;&lt;path&gt;:
 * GET reads it, PUT with ?mode=overwrite or ?mode=fail_conflict writes the request body to it
 * (409 when fail_conflict finds a file there), DELETE removes the file or the directory, and
 * GET https://cs-s.example/filesync/&lt;app&gt;/&lt;user id&gt;/?action=list answers a JSON array of
 * {"path", "size", "version"}, one object per file. 404 means there is nothing at the path.
 * Every request carries the account's session key in the "hashkey" header; the server answers
 * 403 when it is not the user's session.
 */
public final class CloudFileSyncManager {
    static final String SERVER_URL = "https://cs-s.example/filesync/";

    /** The transfer was paused or cancelled. */
    static final int ERR_STOPPED = -12;
    /**
     * status maps 404 to this code, 409 to ERR_CONFLICT, 403 to ERR_NEED_LOGIN and any other
     * non-200 reply to ERR_SERVER; ERR_NETWORK reports an IOException during a request.
     */
    static final int ERR_PATH_INVALID = -103;
    static final int ERR_CONFLICT = -104;
    static final int ERR_NEED_LOGIN = -704;
    static final int ERR_BAD_PARAM = -1500;
    static final int ERR_NO_TASK = -1502;
    static final int ERR_IO = -1505;
    static final int ERR_SERVER = -1511;
    static final int ERR_NETWORK = -1519;

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final CloudFileSyncManager instance = new CloudFileSyncManager();

    private final ExecutorService executor;
    /**
     * Maps each app to the files of its last list request. ListFiles writes it on pool threads and
     * getFileList reads it, both under the map's own monitor.
     */
    private final HashMap<String, ArrayList<FileEntry>> fileLists = new HashMap<String, ArrayList<FileEntry>>();
    /**
     * Counter for transfer ids, raised under this object's lock; the first id is "1".
     */
    private int lastId = 0;

    private CloudFileSyncManager() {
        // At most three transfers run at once and the rest wait in the pool's queue; daemon
        // threads do not keep the process alive.
        executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "FileSync");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public static CloudFileSyncManager getInstance() {
        return instance;
    }

    /**
     * 0 when path names a readable file, -1500 when it is empty, -1505 otherwise.
     */
    public static int checkLocalFile(String path) {
        // For example, "" gives -1500, and a directory or an unreadable file gives -1505.
        if (TextUtils.isEmpty(path)) {
            return ERR_BAD_PARAM;
        }
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            return ERR_IO;
        }
        return 0;
    }

    /**
     * The cloud settings of one account.
     */
    public static SharedPreferences getPreferences(Context context, String account) {
        // One preferences file per account, its name ending in the account string.
        return context.getSharedPreferences("cloud_file_sync_" + account, Context.MODE_PRIVATE);
    }

    /**
     * Opens an app's area. Returns 0, or -704 while no user is signed in. The setting, mode,
     * callbacks and flags given here are not kept: every operation names its own callback.
     */
    public int register(String app, String param, int mode, FileSyncCallback returnCallback, Object returnData,
            FileSyncCallback progressCallback, Object progressData, FileSyncCallback notifyCallback, Object notifyData,
            boolean autoSync, boolean notify) {
        if (userId() == null) {
            return ERR_NEED_LOGIN;
        }
        return 0;
    }

    /**
     * Same as register.
     */
    public int initApp(String app, String param, int mode, FileSyncCallback returnCallback, Object returnData,
            FileSyncCallback progressCallback, Object progressData, FileSyncCallback notifyCallback, Object notifyData,
            boolean autoSync, boolean notify) {
        return register(app, param, mode, returnCallback, returnData, progressCallback, progressData, notifyCallback,
                notifyData, autoSync, notify);
    }

    /**
     * Stops the app's transfers and forgets its file list.
     */
    public void unregister(String app) {
        CloudTaskManager.getInstance().stopApp(app);
        synchronized (fileLists) {
            fileLists.remove(app);
        }
    }

    public void releaseApp(String app) {
        unregister(app);
    }

    /**
     * Uploads the file at localPath to path.
     */
    public int uploadFile(String app, String path, FileSync.PUT_MODE mode, String localPath, FileSyncCallback callback,
            Object userData, FileSyncCallback progressCallback, Object progressData) {
        // A missing or unreadable local file is refused before anything is queued, so no on_return
        // follows.
        int ret = checkLocalFile(localPath);
        if (ret != 0) {
            return ret;
        }
        Upload upload = new Upload(app, path, callback, userData, progressCallback, progressData);
        upload.mode = mode;
        upload.file = new File(localPath);
        return start(upload);
    }

    /**
     * Uploads the first length bytes of data to path.
     */
    public int putData(String app, String path, FileSync.PUT_MODE mode, byte[] data, int length,
            FileSyncCallback callback, Object userData, FileSyncCallback progressCallback, Object progressData,
            boolean notify) {
        Upload upload = new Upload(app, path, callback, userData, progressCallback, progressData);
        upload.mode = mode;
        upload.data = data;
        upload.length = length;
        return start(upload);
    }

    /**
     * Reads the item at path; on_return gets its bytes.
     */
    public int getData(String app, String path, FileSyncCallback callback, Object userData,
            FileSyncCallback progressCallback, Object progressData) {
        // A null localPath makes the Download keep the bytes in result, which on_return receives.
        return start(new Download(app, path, null, callback, userData, progressCallback, progressData));
    }

    /**
     * Downloads the file at path to localPath.
     */
    public int downloadFile(String app, String path, String localPath, FileSyncCallback callback, Object userData,
            FileSyncCallback progressCallback, Object progressData) {
        return start(new Download(app, path, localPath, callback, userData, progressCallback, progressData));
    }

    public int deleteFile(String app, String path, FileSyncCallback callback, Object userData, boolean notify) {
        // deleteFile and deleteDir queue the same DELETE request; the server removes whatever is
        // at path.
        return start(new Delete(app, path, callback, userData));
    }

    /**
     * Deletes the directory at path with everything in it.
     */
    public int deleteDir(String app, String path, FileSyncCallback callback, Object userData) {
        return start(new Delete(app, path, callback, userData));
    }

    /**
     * Reads the app's file list from the server; on_return gets the list as JSON, and getFileList
     * gives it afterwards.
     */
    public int update(String app, FileSyncCallback callback, Object userData) {
        return start(new ListFiles(app, callback, userData));
    }

    /**
     * Adds the files of the app's last update to fileList.
     */
    public int getFileList(String app, ArrayList<FileEntry> fileList) {
        // Adds to the caller's list instead of replacing it; before the app's first successful
        // update nothing is added, and 0 is still returned.
        synchronized (fileLists) {
            ArrayList<FileEntry> entries = fileLists.get(app);
            if (entries != null) {
                fileList.addAll(entries);
            }
        }
        return 0;
    }

    private static String userId() {
        // An empty user id counts as signed out, so start and register return -704.
        String userId = AccountManager.getInstance().getUserId();
        return TextUtils.isEmpty(userId) ? null : userId;
    }

    private int start(Transfer transfer) {
        // The user and key are read when the transfer is queued, so it keeps the account it was
        // started under even if the sign-in changes before it runs.
        transfer.user = userId();
        if (transfer.user == null) {
            return ERR_NEED_LOGIN;
        }
        transfer.key = AccountManager.getInstance().getHashKey();
        // lastId++ under the lock keeps ids unique when several threads queue at once.
        synchronized (this) {
            lastId++;
            transfer.id = String.valueOf(lastId);
        }
        // Registered before it is handed to the pool, so the task manager tracks it even while it
        // waits for a thread.
        CloudTaskManager.getInstance().add(transfer);
        executor.execute(transfer);
        return 0;
    }

    /**
     * 0 for a 200 reply, else the error code for its status.
     */
    static int status(HttpResponse response) {
        // Any status other than the four listed, including other 2xx codes, gives ERR_SERVER.
        switch (response.getStatusLine().getStatusCode()) {
            case 200:
                return 0;
            case 404:
                return ERR_PATH_INVALID;
            case 409:
                return ERR_CONFLICT;
            case 403:
                return ERR_NEED_LOGIN;
            default:
                return ERR_SERVER;
        }
    }

    /**
     * One queued or running operation.
     */
    abstract static class Transfer implements Runnable {
        final String app;
        final String path;
        final FileSync.TASK_TYPE type;
        final FileSyncCallback callback;
        final Object userData;
        final FileSyncCallback progressCallback;
        final Object progressData;
        String id;
        String user;
        /** The session key the server checks. */
        String key;
        /**
         * Volatile, so a write from another thread is seen by the pool thread that checks it in
         * run and copy.
         */
        volatile boolean stopped;
        /** What the server sent back, for on_return. */
        byte[] result;
        /**
         * Time and byte count of the last progress report, used for throttling and for the speed.
         */
        private long lastTime;
        private long lastDone;

        Transfer(String app, String path, FileSync.TASK_TYPE type, FileSyncCallback callback, Object userData,
                FileSyncCallback progressCallback, Object progressData) {
            this.app = app;
            this.path = path;
            this.type = type;
            this.callback = callback;
            this.userData = userData;
            this.progressCallback = progressCallback;
            this.progressData = progressData;
        }

        @Override
        public void run() {
            int error;
            try {
                // A transfer stopped while still queued never sends a request. An IOException
                // after a stop counts as a stop and not as a network error, since Body.writeTo
                // throws one when stopped.
                error = stopped ? ERR_STOPPED : execute();
            } catch (IOException e) {
                error = stopped ? ERR_STOPPED : ERR_NETWORK;
            }
            // Removal comes before on_return, so the task manager no longer lists this transfer
            // when the callback runs.
            CloudTaskManager.getInstance().remove(this);
            callback.on_return(user, app, path, error, userData, result, result == null ? 0 : result.length);
        }

        abstract int execute() throws IOException;

        /**
         * Sends the request with the session key.
         */
        HttpResponse send(HttpUriRequest request) throws IOException {
            request.setHeader("hashkey", key);
            return HttpClient3.getHttpClient().execute(request);
        }

        String url() {
            // For example, app "disk", user "42" and path "a b/c.txt" give SERVER_URL +
            // "disk/42/a%20b/c.txt": "/" in the path stays unencoded, and a missing leading slash
            // is added.
            return SERVER_URL + app + "/" + Uri.encode(user) + (path.startsWith("/") ? "" : "/") + Uri.encode(path, "/");
        }

        /**
         * Reports done of total bytes, at most twice a second and always at the end, with the bytes
         * per second since the last report.
         */
        void progress(long total, long done) {
            long now = System.currentTimeMillis();
            // Reports closer than 500 ms to the last one are dropped, but the last report, with
            // done == total, is always sent. When the length is unknown (-1), done < total is
            // false, so every chunk is reported.
            if (done < total && now - lastTime < 500) {
                return;
            }
            // For example, 65536 more bytes in 512 ms give 128000 bytes per second; two reports in
            // the same millisecond give 0 instead of dividing by zero.
            long speed = now > lastTime ? (done - lastDone) * 1000 / (now - lastTime) : 0;
            lastTime = now;
            lastDone = done;
            progressCallback.on_progress(user, app, path, total, done, speed, progressData);
        }

        /**
         * Copies in to out, reporting progress; false when the transfer was stopped on the way.
         */
        boolean copy(InputStream in, OutputStream out, long total) throws IOException {
            byte[] buffer = new byte[8192];
            long done = 0;
            // Resets the clock so the first speed is measured from the start of the copy.
            lastTime = System.currentTimeMillis();
            int count;
            while ((count = in.read(buffer)) != -1) {
                // The stop is checked after each read, so at most one more buffer is read after a
                // stop before copy returns false.
                if (stopped) {
                    return false;
                }
                out.write(buffer, 0, count);
                done += count;
                progress(total, done);
            }
            out.flush();
            return true;
        }
    }

    static final class Upload extends Transfer {
        FileSync.PUT_MODE mode;
        File file;
        byte[] data;
        int length;

        Upload(String app, String path, FileSyncCallback callback, Object userData, FileSyncCallback progressCallback,
                Object progressData) {
            super(app, path, FileSync.TASK_TYPE.SEND, callback, userData, progressCallback, progressData);
        }

        @Override
        int execute() throws IOException {
            // Any mode other than OVERWRITE is sent as fail_conflict, which gives ERR_CONFLICT
            // through 409 when a file is already there.
            HttpPut put = new HttpPut(url() + (mode == FileSync.PUT_MODE.OVERWRITE ? "?mode=overwrite" : "?mode=fail_conflict"));
            put.setEntity(new Body(this));
            HttpResponse response = send(put);
            int error = status(response);
            // The reply body is read to its end, so the connection can be used again.
            EntityUtils.consume(response.getEntity());
            return error;
        }

        long size() {
            // file is used when set; otherwise data holds the bytes and length their count.
            return file != null ? file.length() : length;
        }

        InputStream open() throws IOException {
            return file != null ? new FileInputStream(file) : new ByteArrayInputStream(data, 0, length);
        }
    }

    /**
     * The request body of an upload, read from the file or bytes while it is sent.
     */
    static final class Body extends AbstractHttpEntity {
        final Upload upload;

        Body(Upload upload) {
            this.upload = upload;
            setContentType("application/octet-stream");
        }

        /**
         * Each getContent opens a fresh stream from the file or the array, so the body can be read
         * again and the client may resend it.
         */
        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public long getContentLength() {
            return upload.size();
        }

        @Override
        public InputStream getContent() throws IOException {
            return upload.open();
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            InputStream in = getContent();
            try {
                // A stop during the upload becomes an IOException, which run reports as
                // ERR_STOPPED because stopped is set.
                if (!upload.copy(in, out, getContentLength())) {
                    throw new IOException("stopped");
                }
            } finally {
                in.close();
            }
        }

        /**
         * The content can be read again, so it is not a stream.
         */
        @Override
        public boolean isStreaming() {
            return false;
        }
    }

    static final class Download extends Transfer {
        /** Where the file goes; null keeps the bytes for on_return. */
        final String localPath;

        Download(String app, String path, String localPath, FileSyncCallback callback, Object userData,
                FileSyncCallback progressCallback, Object progressData) {
            super(app, path, FileSync.TASK_TYPE.RECV, callback, userData, progressCallback, progressData);
            this.localPath = localPath;
        }

        @Override
        int execute() throws IOException {
            HttpGet get = new HttpGet(url());
            HttpResponse response = send(get);
            int error = status(response);
            // An error reply is reported without opening localPath, so a missing server file never
            // creates or truncates a local one.
            if (error != 0) {
                EntityUtils.consume(response.getEntity());
                return error;
            }
            HttpEntity entity = response.getEntity();
            InputStream in = entity.getContent();
            OutputStream out;
            try {
                if (localPath == null) {
                    out = new ByteArrayOutputStream();
                } else {
                    File file = new File(localPath);
                    // Parent directories are made first; if the file cannot be opened, the request
                    // is aborted and the result is ERR_IO, not ERR_NETWORK.
                    file.getParentFile().mkdirs();
                    out = new FileOutputStream(file);
                }
            } catch (IOException e) {
                get.abort();
                return ERR_IO;
            }
            boolean done;
            try {
                done = copy(in, out, entity.getContentLength());
            } finally {
                // A stopped download drops the connection instead of reading the rest.
                if (stopped) {
                    get.abort();
                }
                in.close();
                out.close();
            }
            // A stopped file download leaves the bytes written so far in the file at localPath.
            if (!done) {
                return ERR_STOPPED;
            }
            if (localPath == null) {
                // Only reads into memory fill result; a file download gives on_return null data
                // and length 0.
                result = ((ByteArrayOutputStream) out).toByteArray();
            }
            return 0;
        }
    }

    static final class Delete extends Transfer {

        Delete(String app, String path, FileSyncCallback callback, Object userData) {
            // progressCallback stays null because progress is called only from copy, which Delete
            // never uses.
            super(app, path, FileSync.TASK_TYPE.SEND, callback, userData, null, null);
        }

        @Override
        int execute() throws IOException {
            HttpResponse response = send(new HttpDelete(url()));
            int error = status(response);
            EntityUtils.consume(response.getEntity());
            return error;
        }
    }

    /**
     * Not static, unlike the other transfers, because execute writes the manager's fileLists.
     */
    final class ListFiles extends Transfer {

        ListFiles(String app, FileSyncCallback callback, Object userData) {
            // Path "/" makes url() end in the user's directory with a trailing slash, for example
            // ".../disk/42/?action=list".
            super(app, "/", FileSync.TASK_TYPE.RECV, callback, userData, null, null);
        }

        @Override
        int execute() throws IOException {
            HttpResponse response = send(new HttpGet(url() + "?action=list"));
            int error = status(response);
            if (error != 0) {
                EntityUtils.consume(response.getEntity());
                return error;
            }
            // result is set before parsing, so on_return gets the reply bytes even when parsing
            // fails and ERR_SERVER is returned.
            result = EntityUtils.toByteArray(response.getEntity());
            ArrayList<FileEntry> entries = new ArrayList<FileEntry>();
            try {
                JSONArray array = new JSONArray(new String(result, "UTF-8"));
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    FileEntry entry = new FileEntry();
                    // "path" is required, and "size" and "version" default to 0; a parse failure
                    // leaves the app's previous list in place.
                    entry.path = item.getString("path");
                    entry.size = item.optLong("size");
                    entry.version = item.optLong("version");
                    entries.add(entry);
                }
            } catch (JSONException e) {
                return ERR_SERVER;
            }
            synchronized (fileLists) {
                // The new list replaces the app's previous one whole.
                fileLists.put(app, entries);
            }
            return 0;
        }
    }
}
