/*
 * Sets add_to_qa to 1 on history rows for each URL in the current-language quick dial; rows whose
 * URL left the quick dial are not reset here.
 */
package com.mx.garralia.history;

import android.database.Cursor;

import com.mx.garralia.navigation.QuickDialDao;

final class NavigationStatusSync implements Runnable {
    @Override
    public final void run() {
        // 更新所有浏览历史列表中的是否存在于快捷导航
        Cursor cursor = QuickDialDao.queryCurrentLanguage();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String url = cursor.getString(cursor.getColumnIndex("url"));
                HistoryDatabase.updateQuickAddFlag(url, 1);
            }
            cursor.close();
        }
    }
}
