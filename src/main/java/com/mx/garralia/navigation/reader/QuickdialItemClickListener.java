/*
 * Handles taps on quick-dial tiles. In edit mode, a tap only ends edit mode. The last position is
 * the add tile. It opens the subscribe page when categories for the configured language are
 * stored; otherwise it shows a toast and posts a CategorySyncRunnable. Any other tile clears its
 * holder's unread count, records a launch, opens the section's news page and hides the soft
 * keyboard.
 */
package com.mx.garralia.navigation.reader;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Toast;

import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.statistics.AnalyticsTracker;
import com.mx.braretro.MainThreadHandler;
import com.mx.garralia.util.DebugLog;
import com.mx.garralia.R;

final class QuickdialItemClickListener implements AdapterView.OnItemClickListener {
    final MxReaderQuickdialClientView clientView;

    QuickdialItemClickListener(MxReaderQuickdialClientView clientView) {
        this.clientView = clientView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
        // Returning here means the first tap after editing only ends edit mode and opens nothing.
        if(clientView.isEditMode()){
            clientView.exitEditMode();
            return;
        }
        
        String message = "mReaderQuickdailGrid onItemClick,position=" + position
                + ",count=" + (parent.getAdapter().getCount() - 1);
        DebugLog.debug();
        
        ReaderFlipLayout childLayout = (ReaderFlipLayout) view;
        
        // The adapter count is the id count plus one, so count minus one is the add tile. With 3
        // channels, that is position 3.
        if (position == parent.getAdapter().getCount() - 1) {
            
            if(clientView.isEditMode()){
                return;
            }
            
            // 点击添加频道按钮,先检测本地是否有频道列表，如果有，则进入频道列表 ，如果没有，则先返回，并同步频道列表,
            String lang = ReaderConfig.getLanguage();
            int version = ReaderManager.getInstance(clientView.getContext())
                    .getCategoryVersion(lang);
            // A positive version means a category list is stored locally for the subscribe page to
            // show.
            if (version > 0) {
                // 显示添加频道界面
                AnalyticsTracker.getInstance().trackButtonPress("add_new_channel");
                clientView.openNewUrl("mx://subscribe");
            } else {
                Toast.makeText(clientView.getContext(), R.string.reader_channels_not_ready,
                        Toast.LENGTH_SHORT).show();
                // The sync is posted, so the toast appears first, and the version is checked again
                // when the task runs.
                MainThreadHandler.getInstance().post(new CategorySyncRunnable(
                        this, lang));
            }

        }else{
            // The client view's activity must be an MxBrowserActivity for this cast.
            MxBrowserActivity m = (MxBrowserActivity) clientView.getActivity();

            // Only the in-memory count is cleared. childLayout.title holds the section id, which
            // the adapter set.
            if (MxReaderQuickdialClientView.viewHolders != null
                    && MxReaderQuickdialClientView.viewHolders.containsKey(childLayout.title)) {
                MxReaderQuickdialClientView.viewHolders.get(childLayout.title).unreadCount = 0;
            }

            // 统计--rss channel启动
            AnalyticsTracker.getInstance().trackLaunchTimes(
                    "rss_channel_" + childLayout.title);

            m.openUrl("mx://news/"
                    + childLayout.title, false);

            // The keyboard is hidden only when a view has focus, because its window token is
            // needed.
            View currentFocus = m.getCurrentFocus();
            if (currentFocus != null) {
                InputMethodManager imm = (InputMethodManager) m
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
