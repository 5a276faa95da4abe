/*
 * Activity that, on every content change, looks up the android.R.id.list view again and posts a
 * FocusRunnable for itself. The Handler is created with the activity, so the runnable runs later
 * from that thread's queue rather than inside onContentChanged.
 */
package com.mx.braretro;

import android.app.Activity;
import android.os.Handler;
import android.widget.ListView;

/**
 * An activity built around one list, the view with id android.R.id.list in its content. Once the
 * content is set, it posts a FocusRunnable so the list can take focus after layout.
 */
public class MxListActivity extends Activity {
    protected ListView listView;
    private final Handler handler = new Handler();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // listView is null when the content holds no view with that id.
        listView = (ListView) findViewById(android.R.id.list);
        handler.post(new FocusRunnable(this));
    }
}
