/*
 * Click listener that only writes a verbose log entry; it never touches the view it holds.
 */
package com.mx.garralia.navigation.reader;

import android.view.View;

import com.mx.garralia.util.DebugLog;

final class EmptyClickListener implements View.OnClickListener {
    final PullToRefreshNewsView view;

    EmptyClickListener(PullToRefreshNewsView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View paramView) {
        DebugLog.verbose();
    }
}
