/*
 * Client view that inflates the account form layout and adds it as its only child, keeping the
 * AccountActivity that created it.
 */
package com.mx.garralia.account;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.mx.garralia.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

final class AccountFormView extends MxClientView {
    
    final AccountActivity activity;
    
    public AccountFormView(AccountActivity accountActivity, MxActivity activity) {
        super(activity);
        this.activity = accountActivity;
        View root = LayoutInflater.from(accountActivity.getBaseContext()).inflate(R.layout.activity_account_form, null);
        // The cast needs the layout's root element to be a ScrollView; any other root throws
        // ClassCastException here.
        addView((ScrollView)root);
    }
}
