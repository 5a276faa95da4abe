/*
 * Client view for the email registration form. Inflating with this view as the root attaches the
 * layout's children directly, so unlike the account views no cast or addView is needed.
 */
package com.mx.garralia.account;

import android.view.LayoutInflater;

import com.mx.garralia.R;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;

final class MailRegisterView extends MxClientView {
    final MailRegisterActivity activity;
    
    public MailRegisterView(MailRegisterActivity accountActivity, MxActivity activity) {
        super(activity);
        this.activity = accountActivity;
        
        LayoutInflater.from(this.activity.getBaseContext()).inflate(
            R.layout.activity_mail_register, this);
        
    }
}
