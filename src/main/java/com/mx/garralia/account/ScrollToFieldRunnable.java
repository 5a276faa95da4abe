/*
 * Scrolls the scroll view held by KeyboardShowListener so that the login account field sits just
 * below its top edge.
 */
package com.mx.garralia.account;

import android.widget.AutoCompleteTextView;

import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;

final class ScrollToFieldRunnable implements Runnable {

    final KeyboardShowListener listener;
    
    ScrollToFieldRunnable(KeyboardShowListener keyboardShowListener) {
        this.listener = keyboardShowListener;
    }

    @Override
    public final void run() {
        // getTop is measured within the field's parent, less 5 px, so a top of 120 scrolls to y
        // 115. ScrollView clamps out-of-range targets, including negative ones.
        int startY = ((AutoCompleteTextView) listener.keyboardLayout.findViewById(R.id.login_edit_account)).getTop() - 5;
        String LogInfo = "startY =" + startY;
        DebugLog.trace();
        listener.scrollView.scrollTo(0, startY);
    }
}
