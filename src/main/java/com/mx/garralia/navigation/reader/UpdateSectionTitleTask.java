/*
 * Each instance runs one load. doInBackground takes a direction string and a count, works out the
 * request size and calls ReaderManager.fetchChannel. On success it broadcasts the change.
 * onPostExecute then posts a LoadEndRunnable to the main looper, whose run calls finish to update
 * the view's footer state and indicators. The direction is kept in a field because finish needs it
 * after the background step, and since an AsyncTask runs only once, every load needs a new task.
 */
package com.mx.garralia.navigation.reader;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.mx.braretro.ActionBroadcastManager;
import com.mx.garralia.util.DebugLog;

/**
 * Loads news of the view's channel from the server in the background, with execute(direction,
 * count): "top" asks for the newest count news, "bottom" for the count after those stored. News
 * that came in are announced with the news.db.changed broadcast (with "count", the number of new
 * news, for a "top" load), which reloads the list; at the end the list's cursor is renewed, the
 * indicators stop and bottom loads are allowed again.
 */
final class UpdateSectionTitleTask extends AsyncTask<Object, Void, Integer> {
    /**
     * Held strongly until the task and the runnable it posts have finished.
     */
    final MxReaderChannelNewsClientView view;

    /**
     * Written in doInBackground and read in finish on the main thread; AsyncTask makes background
     * writes visible to onPostExecute and to what it posts.
     */
    private String direction;

    UpdateSectionTitleTask(MxReaderChannelNewsClientView view) {
        this.view = view;
    }

    @Override
    protected Integer doInBackground(Object... params) {
        // params must be a String and then an Integer: another type throws ClassCastException, and
        // a null count throws NullPointerException on unboxing.
        direction = (String) params[0];
        int count = (Integer) params[1];
        String sectionId = view.sectionId;
        // A channel with no entry in the unread map passes 0 to fetchChannel.
        Integer unreadCount = NewsDbHelper.getUnreadCounts().get(sectionId);
        int size = count;
        if ("bottom".equals(direction)) {
            // The server answers the newest news up to size and fetchChannel skips those already
            // stored, so asking for the stored ones plus count brings the next count.
            Cursor cursor = NewsDbHelper.queryNews(sectionId);
            // For example, with 20 news stored and a count of 10, size becomes 30, so the server
            // returns the 10 after the stored ones.
            size += cursor.getCount();
            cursor.close();
        }
        int result = ReaderManager.getInstance(view.getContext()).fetchChannel(sectionId, size,
                unreadCount == null ? 0 : unreadCount, direction, true, false, true);
        String log = "section=" + sectionId + ",direction=" + direction + ",size=" + size + ",result=" + result;
        DebugLog.debug();
        // Only a positive result broadcasts; 0 or less means nothing new came in, and the list is
        // not told.
        if (result > 0) {
            Intent intent = new Intent("com.mx.garralia.action.news.db.changed");
            intent.putExtra("sectionId", sectionId);
            // Only a top load carries the count; a bottom load's broadcast just names the channel.
            if ("top".equals(direction)) {
                intent.putExtra("count", result);
            }
            ActionBroadcastManager.getInstance().sendGlobalBroadcast(intent);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // ActionBroadcastManager hands the broadcast to the view with one more post on the main
        // thread, so the end of the load is posted behind it.
        new Handler(Looper.getMainLooper()).post(new LoadEndRunnable(this, result));
    }

    final void finish(int result) {
        // A bottom load that brought nothing leaves the footer on its retry text.
        if ("bottom".equals(direction) && result <= 0) {
            // This applies to bottom loads only; a top load that brings nothing leaves loadState
            // as it was.
            view.newsList.loadState = 3;
        }
        // These run for every result, success or not, so the indicators always stop and bottom
        // loads are allowed again.
        view.finishLoading();
        view.clearLoadingMore();
    }

    /**
     * Ends the task's load on the view.
     */
    static final class LoadEndRunnable implements Runnable {
        /**
         * The task is passed in because the runnable is static and cannot reach the task
         * otherwise.
         */
        final UpdateSectionTitleTask task;
        final int result;

        LoadEndRunnable(UpdateSectionTitleTask task, int result) {
            this.task = task;
            this.result = result;
        }

        @Override
        public void run() {
            task.finish(result);
        }
    }
}
