/*
 * Client view that inflates the account info layout and adds it as its only child, keeping the
 * AccountActivity that created it.
 */
package com.mx.garralia.account;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;

import com.mx.garralia.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

final class AccountInfoView extends MxClientView {
    final AccountActivity activity;
    
    public AccountInfoView(AccountActivity accountActivity, MxActivity activity) {
        super(activity);
        this.activity = accountActivity;

        View root = LayoutInflater.from(accountActivity.getBaseContext()).inflate(
            R.layout.activity_account_info, null);
        // The layout is inflated without a parent, so it is attached only here, and the cast needs
        // its root to be a ScrollView.
        addView((ScrollView) root);
    }
}
