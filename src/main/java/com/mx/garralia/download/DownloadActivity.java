/*
 * Shows the download provider's rows in a ListActivity through DownloadAdapter, and keeps them
 * current with a ContentObserver that swaps in a fresh cursor after every change. Row clicks, the
 * context menu and the options menu act on a row or on all rows through CloudTransferHelper,
 * MxDataTransfer and DownloadManagerUtil, then refresh the notifications. Cloud-disk files sit in
 * a footer LinearLayout that is rebuilt from CloudDiskTransfer once its update succeeds. isEnded
 * and statusText are shared by the adapter and the menus, so the status categories stay the same
 * everywhere on the screen.
 */
package com.mx.garralia.download;

import android.app.ListActivity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.mx.account.AccountManager;
import com.mx.garralia.DbColumns;
import com.mx.garralia.R;
import com.mx.garralia.cloud.CloudTransferHelper;
import com.mx.garralia.cloud.MxDataTransfer;
import com.mx.garralia.cloud.disk.CloudDiskTransfer;
import com.mx.garralia.cloud.filesync.FileEntry;
import com.mx.garralia.cloud.filesync.SimpleFileSyncCallback;
import com.mx.garralia.util.HashUtils;

import java.util.ArrayList;

/**
 * The downloads screen: one line per row of the download provider, newest first, with its title,
 * progress and status, kept up to date while the rows change. A click opens a finished file
 * (through DownloadReceiver's DOWNLOAD_OPEN, as the notification does), pauses a running download
 * and resumes a paused one; the context menu cancels an unfinished download or deletes an ended
 * one, with its file (a received file's message is deleted on the server first); the options menu pauses or resumes all (DownloadManagerUtil).
 * For a signed-in user the cloud disk's files follow, under their own heading: a tap downloads one
 * (CloudTransferHelper.startCloudDiskDownload), and its row then joins the downloads. Showing them
 * clears the main menu's count of new cloud files.
 * Notifications, the download menu (command 32772) and DownloadHelper open it.
 */
public class DownloadActivity extends ListActivity {

    /**
     * Built from Menu.FIRST to stay apart from system ids. MENU_REMOVE is the only context-menu
     * item, and the other two are options-menu items.
     */
    private static final int MENU_PAUSE_ALL = Menu.FIRST;
    private static final int MENU_RESUME_ALL = Menu.FIRST + 1;
    private static final int MENU_REMOVE = Menu.FIRST + 2;

    private DownloadAdapter adapter;
    /** The cloud disk's heading and files, below the downloads. */
    private LinearLayout cloudFiles;
    /**
     * The Handler is created while the activity is built on the main thread, so onChange runs
     * there and may swap the adapter's cursor directly.
     */
    private final ContentObserver observer = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (adapter != null) {
                // Each change requeries the whole table. changeCursor closes the previous cursor.
                adapter.changeCursor(query());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first query runs here on the main thread. Later ones come only from the observer.
        adapter = new DownloadAdapter(this, query());
        cloudFiles = new LinearLayout(this);
        cloudFiles.setOrientation(LinearLayout.VERTICAL);
        // Added before setListAdapter, which older platform versions need for footers. Passing
        // false for isSelectable keeps list clicks away from the footer; its rows carry their own
        // listeners.
        getListView().addFooterView(cloudFiles, null, false);
        setListAdapter(adapter);
        if (!AccountManager.isGuest()) {
            // The activity itself is passed as userData. on_return may arrive on the engine's
            // thread, hence runOnUiThread, and any error other than 0 leaves the footer empty.
            CloudDiskTransfer.getInstance().update(new SimpleFileSyncCallback() {
                @Override
                public int on_return(String userId, String appName, String path, int error, Object userData, byte[] data, int dataLen) {
                    if (error == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCloudFiles();
                            }
                        });
                    }
                    return 0;
                }
            }, this);
        }
        registerForContextMenu(getListView());
        // The true flag also delivers changes made to single-row uris under CONTENT_URI.
        getContentResolver().registerContentObserver(DownloadContract.CONTENT_URI, true, observer);
    }

    @Override
    protected void onDestroy() {
        // The observer is removed first so no onChange can swap in a cursor after the current one
        // is closed.
        getContentResolver().unregisterContentObserver(observer);
        // A null cursor makes the adapter close and drop its current one.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    private Cursor query() {
        // The projection must include _id, title, status, total_bytes, current_bytes, type and
        // server_path, which the adapter and menus read by name. "_id DESC" puts the newest row on
        // top.
        return getContentResolver().query(DownloadContract.CONTENT_URI, DbColumns.downloadColumns,
                null, null, "_id DESC");
    }

    /** Lists the files of the cloud disk's last update under the downloads. */
    private void showCloudFiles() {
        ArrayList<FileEntry> files = new ArrayList<FileEntry>();
        // getFileList fills the list from the last completed update; it does not fetch anything
        // itself.
        CloudDiskTransfer.getInstance().getFileList(files);
        // Clearing first means a repeated call replaces the section instead of stacking a second
        // copy.
        cloudFiles.removeAllViews();
        TextView heading = new TextView(this);
        heading.setText(R.string.cloudsend_cloud_disk);
        // setPadding takes pixels, so the heading's spacing does not scale with screen density.
        heading.setPadding(16, 16, 16, 8);
        cloudFiles.addView(heading);
        for (final FileEntry file : files) {
            final String name = HashUtils.getFileName(file.path);
            // Passing the parent with false gives the row the footer's layout params without
            // attaching it, because addView attaches it below.
            View row = getLayoutInflater().inflate(R.layout.download_list_item, cloudFiles, false);
            ((TextView) row.findViewById(R.id.download_title)).setText(name);
            ((TextView) row.findViewById(R.id.download_status)).setText(Formatter.formatFileSize(this, file.size));
            // Cloud files are not transferring, so the download progress bar is hidden.
            row.findViewById(R.id.download_progress).setVisibility(View.GONE);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only starts the download. The new row then reaches the list through the
                    // observer.
                    CloudTransferHelper.startCloudDiskDownload(DownloadActivity.this, file.size, name, file.path);
                }
            });
            cloudFiles.addView(row);
        }
        CloudTransferHelper.addNewCloudFileNum(this, 0);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // getItem moves the adapter's cursor to that position, so the reads below come from the
        // clicked row.
        Cursor cursor = (Cursor) adapter.getItem(position);
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        // id is the row's _id, which the cursor adapter supplies, so the uri names the same
        // provider row.
        Uri uri = ContentUris.withAppendedId(DownloadContract.CONTENT_URI, id);
        // Done or uploaded rows open; paused rows resume; queued or running rows pause. Failed and
        // cancelled rows ignore the click.
        if (DownloadContract.isSuccessStatus(status) || DownloadContract.isStatus2000(status)) {
            Intent intent = new Intent("android.intent.action.DOWNLOAD_OPEN", uri, this, DownloadReceiver.class);
            sendBroadcast(intent);
        } else if (DownloadContract.isPendingStatus(status) || DownloadContract.isStatus1991(status)) {
            CloudTransferHelper.resumeTask(this, uri, true);
            // The service is started so it picks up the resumed row.
            startService(new Intent(this, DownloadService.class));
            DownloadManagerUtil.updateNotification(this);
        } else if (DownloadContract.isStatus190Or192(status) || DownloadContract.isStatus1990(status)) {
            CloudTransferHelper.pauseTask(this, uri, true);
            DownloadManagerUtil.updateNotification(this);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Cursor cursor = (Cursor) adapter.getItem(info.position);
        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        menu.setHeaderTitle(title);
        // The one item reads Delete for an ended row and Cancel for any other. Both go to
        // onContextItemSelected as MENU_REMOVE.
        menu.add(0, MENU_REMOVE, 0, isEnded(status) ? R.string.download_delete : R.string.download_cancel);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_REMOVE) {
            return super.onContextItemSelected(item);
        }
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Cursor cursor = (Cursor) adapter.getItem(info.position);
        // Only an ended file that another device sent takes this path. Everything else, including
        // a running received file, is cancelled below.
        if ("dsnd_file".equals(cursor.getString(cursor.getColumnIndexOrThrow("type")))
                && isEnded(cursor.getInt(cursor.getColumnIndexOrThrow("status")))) {
            // A file another device sent: its message goes on the server, then the file and row here.
            MxDataTransfer.getInstance().deleteFileMessageAsync(cursor.getString(cursor.getColumnIndexOrThrow("server_path")),
                    cursor.getString(cursor.getColumnIndexOrThrow("title")));
            // Returns without cancelTask. Removing the file and row here is left to
            // deleteFileMessageAsync.
            return true;
        }
        // The same cancelTask call serves both the Cancel and the Delete label.
        CloudTransferHelper.cancelTask(this, ContentUris.withAppendedId(DownloadContract.CONTENT_URI, info.id), true, true);
        DownloadManagerUtil.updateNotification(this);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_PAUSE_ALL, 0, R.string.download_pause_all);
        menu.add(0, MENU_RESUME_ALL, 0, R.string.download_resume_all);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_PAUSE_ALL:
                // Each change is followed by a notification refresh so the bar matches the table.
                DownloadManagerUtil.pauseDownloads(this);
                DownloadManagerUtil.updateNotification(this);
                return true;
            case MENU_RESUME_ALL:
                DownloadManagerUtil.resumeDownloads(this);
                DownloadManagerUtil.updateNotification(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** Done, failed or cancelled: the transfer will not go on by itself. */
    static boolean isEnded(int status) {
        return DownloadContract.isCompletedStatus(status) || DownloadContract.isCanceledStatus(status)
                || DownloadContract.isStatus2000(status) || DownloadContract.isStatusUnhandled(status);
    }

    /** The status line: what the row is doing, then the bytes so far out of the size when known. */
    static String statusText(Context context, int status, long current, long total) {
        // The order matters: success and 2000 are checked before isEnded so they read as
        // completed, and cancelled comes before failed. Only what is left of the ended rows reads
        // as failed; 190 reads as queued, and any other unended status reads as running.
        int text;
        if (DownloadContract.isSuccessStatus(status) || DownloadContract.isStatus2000(status)) {
            text = R.string.download_completed_tips;
        } else if (DownloadContract.isCanceledStatus(status)) {
            text = R.string.download_canceled;
        } else if (isEnded(status)) {
            text = R.string.download_failed;
        } else if (DownloadContract.isPendingStatus(status) || DownloadContract.isStatus1991(status)) {
            text = R.string.download_paused;
        } else if (DownloadContract.isStatus1990(status)) {
            text = R.string.download_uploading;
        } else if (status == 190) {
            text = R.string.download_queued;
        } else {
            text = R.string.download_running;
        }
        String line = context.getString(text);
        // With a known size, two spaces and "current / total" in formatted sizes follow the text.
        // A total of 0 or less adds nothing.
        if (total > 0) {
            line += "  " + Formatter.formatFileSize(context, current) + " / " + Formatter.formatFileSize(context, total);
        }
        return line;
    }

    /** A row of R.layout.download_list_item. */
    private static final class DownloadAdapter extends ResourceCursorAdapter {

        DownloadAdapter(Context context, Cursor cursor) {
            // Flag 0 turns off the adapter's own requery. Fresh data arrives only through the
            // activity's observer.
            super(context, R.layout.download_list_item, cursor, 0);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            int status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
            long total = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
            long current = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
            ((TextView) view.findViewById(R.id.download_title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            ((TextView) view.findViewById(R.id.download_status)).setText(statusText(context, status, current, total));
            ProgressBar progress = (ProgressBar) view.findViewById(R.id.download_progress);
            boolean running = !isEnded(status);
            progress.setVisibility(running ? View.VISIBLE : View.GONE);
            // A running row of unknown size gets a spinning bar instead of a fixed value.
            progress.setIndeterminate(running && total <= 0);
            // For example, 250 of 1000 bytes gives 25. A total of 0 or less gives 0.
            progress.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
        }
    }
}
