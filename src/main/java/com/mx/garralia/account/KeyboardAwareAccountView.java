/*
 * Client view that hosts the login form inside a KeyboardLayout. It gives a KeyboardShowListener
 * the scroll view and layout that it and ScrollToFieldRunnable later read when the keyboard state
 * changes.
 */
package com.mx.garralia.account;

import android.view.LayoutInflater;
import android.widget.ScrollView;

import com.mx.garralia.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

final class KeyboardAwareAccountView extends MxClientView {
    
    final AccountActivity activity;
    public KeyboardAwareAccountView(AccountActivity accountActivity, MxActivity activity) {
        super(activity);
        this.activity =accountActivity;
        // The cast needs fragment_account_form's root element to be a KeyboardLayout, and
        // account_login_editor to be a ScrollView inside it.
        KeyboardLayout kll = (KeyboardLayout) LayoutInflater.from(accountActivity.getBaseContext()).inflate(R.layout.fragment_account_form, null);
        ScrollView sv = (ScrollView) kll.findViewById(R.id.account_login_editor);
        kll.setOnKeyboardStateListener(new KeyboardShowListener(this, accountActivity, sv, kll));
        addView(kll);
    }
}
