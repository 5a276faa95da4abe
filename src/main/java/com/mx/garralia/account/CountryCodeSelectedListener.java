/*
 * Spinner listener for PhoneRegisterActivity that writes the code part of the selected entry into
 * the activity's countryCode field, which the verify-code and register requests send.
 */
package com.mx.garralia.account;

import android.view.View;
import android.widget.AdapterView;

import com.mx.garralia.R;
import com.mx.garralia.util.DebugLog;

final class CountryCodeSelectedListener implements
        android.widget.AdapterView.OnItemSelectedListener {

    final PhoneRegisterActivity activity;

    CountryCodeSelectedListener(PhoneRegisterActivity activity) {
        this.activity = activity;
    }

    public final void onItemSelected(AdapterView<?> arg0, View view,
                                     int position, long arg3) {
        String[] countryCodeArray = this.activity.getResources()
                .getStringArray(R.array.country_code_array);
        // Each country_code_array entry has the form "code,name", and the part before the first
        // comma is trimmed, so " 12 ,Name" gives "12". Position equals the array index because the
        // spinner adapter is built from the same array in the same order.
        activity.countryCode = countryCodeArray[position].split(",")[0].trim();
        String TAG = "countryCode=" + activity.countryCode;
        DebugLog.trace();
    }

    public final void onNothingSelected(AdapterView<?> arg0) {
    }

}
