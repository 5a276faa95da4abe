/*
 * Client view for the phone registration form. It inflates with this view as the root, so the
 * children are attached directly and PhoneRegisterActivity can find them right after showClient.
 */
package com.mx.garralia.account;

import android.view.LayoutInflater;

import com.mx.garralia.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

final class PhoneRegisterView extends MxClientView {
    final PhoneRegisterActivity activity;
    public PhoneRegisterView(PhoneRegisterActivity accountActivity, MxActivity activity) {
        super(activity);
        this.activity = accountActivity;
        LayoutInflater.from(this.activity.getBaseContext()).inflate(R.layout.activity_phone_register, this);
    }
}
