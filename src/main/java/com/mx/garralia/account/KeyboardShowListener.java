/*
 * Acts only on KEYBOARD_STATE_SHOW and ignores HIDE, passing itself to ScrollToFieldRunnable with
 * the form, screen, scroll view and layout it was built with.
 */
package com.mx.garralia.account;

import android.widget.ScrollView;

/**
 * When the soft keyboard comes up over the sign-in form, scrolls the form so the account field is
 * at the top (ScrollToFieldRunnable, once the smaller layout is done).
 */
final class KeyboardShowListener implements KeyboardLayout.OnKeyboardStateListener {

    final KeyboardAwareAccountView view;
    final AccountActivity activity;
    final ScrollView scrollView;
    final KeyboardLayout keyboardLayout;

    KeyboardShowListener(KeyboardAwareAccountView view, AccountActivity activity, ScrollView scrollView,
            KeyboardLayout keyboardLayout) {
        this.view = view;
        this.activity = activity;
        this.scrollView = scrollView;
        this.keyboardLayout = keyboardLayout;
    }

    @Override
    public void onKeyboardStateChanged(int state) {
        if (state == KeyboardLayout.KEYBOARD_STATE_SHOW) {
            // Posting defers the scroll until the scroll view has laid out at its new, shorter
            // height.
            scrollView.post(new ScrollToFieldRunnable(this));
        }
    }
}
