/*
 * Hides the soft keyboard whenever the view this listener is attached to is touched, using the
 * window token of the fragment's inputView.
 */
package com.mx.garralia.navigation;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class QuickDialAddManuallyTouchListener implements View.OnTouchListener {
    final QuickDialAddManuallyFragment fragment;

    QuickDialAddManuallyTouchListener(final QuickDialAddManuallyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        ((InputMethodManager) fragment.getActivity().getSystemService("input_method")).hideSoftInputFromWindow(fragment.inputView.getWindowToken(), 0);
        // Returning false leaves the touch unconsumed, so the view still handles it normally.
        return false;
    }
}
