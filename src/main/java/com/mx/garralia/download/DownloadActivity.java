package com.mx.garralia.download;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.SimpleCursorAdapter;

/**
 * The downloads screen: one line per row of the download provider, newest first, with its title
 * and file path. Notifications and DownloadHelper open it.
 */
public class DownloadActivity extends ListActivity {

    private Cursor cursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cursor = getContentResolver().query(DownloadContract.CONTENT_URI,
                new String[]{"_id", "title", "_data"}, null, null, "_id DESC");
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, cursor,
                new String[]{"title", "_data"}, new int[]{android.R.id.text1, android.R.id.text2}, 0));
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
