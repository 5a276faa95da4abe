/*
 * Phone registration screen. setupUI shows PhoneRegisterView, fills the region spinner from
 * country_code_array and asks RegisterManager to detect the country code, and the spinner listener
 * keeps countryCode in step with the selection. Sending a code validates the phone number, starts
 * a VerifyCodeCountdown on the send button and requests the code. Registering checks the form and
 * calls registerWithCode. The AccountCallback methods drive the progress dialog, return the
 * result, move the spinner and reset the countdown on errors.
 */
package com.mx.garralia.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.account.AccountCallback;
import com.mx.account.RegisterManager;
import com.mx.garralia.AppConfig;
import com.mx.garralia.MxBrowserActivity;
import com.mx.garralia.R;
import com.mx.garralia.widget.MxProgressDialog;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxMenu;
import com.mx.braretro.MxToolBar;
import com.mx.garralia.util.MiscUtils;

public class PhoneRegisterActivity extends MxActivity implements DialogInterface.OnCancelListener, AccountCallback {
    /**
     * Written by CountryCodeSelectedListener, and sent with both the verify-code and the register
     * requests.
     */
    String countryCode;
    MxProgressDialog progressDialog;
    private Button          sendCodeButton;
    private EditText        phoneEdit;
    private EditText        verifyCodeEdit;
    private EditText        passwordEdit;
    private Spinner         countrySpinner;
    
    /**
     * Replaced by a new instance on each send; onError resets whichever instance is current.
     */
    private VerifyCodeCountdown countdownHandler;
    private CheckBox            agreeCheckBox;
    
    @Override
    protected void setupUI() {     
        // This must run first, because every findViewById below searches the layout this client
        // view inflates.
        getViewManager().showClient(new PhoneRegisterView(this, this));
        sendCodeButton = (Button) findViewById(R.id.btn_send_code);
        phoneEdit = (EditText) findViewById(R.id.edit_account);
        verifyCodeEdit = (EditText) findViewById(R.id.edit_verify);
        passwordEdit = (EditText) findViewById(R.id.edit_pwd);
        agreeCheckBox = (CheckBox) findViewById(R.id.phone_agree_convention);
        
        // handleCommand dispatches these ids: 2 sends the code, 3 registers and 4 opens the
        // convention page, while 1 is the toolbar back button.
        bindClickEvent(R.id.btn_send_code, sendCodeButton, 2, this);
        bindClickEvent(R.id.btn_phone_register, findViewById(R.id.btn_phone_register), 3, this);
        bindClickEvent(R.id.phone_convention_tv, findViewById(R.id.phone_convention_tv), 4, this);
        ((TextView) findViewById(R.id.phone_convention_tv)).getPaint().setFlags(
        Paint.UNDERLINE_TEXT_FLAG);
        MxToolBar toolBar = (MxToolBar) View
        .inflate(this, R.layout.mx_activity_toast, null);
        toolBar.addButton(1, R.drawable.title_back_state,
        this, getResources().getString(R.string.back_btn), 0f, getResources().getDimensionPixelSize(R.dimen.slidingmenu_item_height));
        if (AppConfig.deviceType.equals("tablet10")) {
            toolBar.setPadding(0, 0,
                    getResources().getDimensionPixelSize(R.dimen.address_bar_line_width), getResources().getDimensionPixelSize(R.dimen.win_toolbar_avatar_padding_top));
            toolBar.setBackgroundResource(R.drawable.mx_address_bar_bkg_black);
        }
        setBottomContentView(toolBar);
        
        // If a code is detected, onCountryCodeDetected moves the spinner to a matching entry.
        RegisterManager.getInstance().detectCountryCode();
        
        countrySpinner = (Spinner) findViewById(R.id.spinner_region);
        String[] countries = getResources().getStringArray(R.array.country_code_array);
        String[] countrieNameArray = new String[countries.length];
        // The spinner shows only the text between the first and second comma, so "12,Name" shows
        // "Name". An entry with no comma throws ArrayIndexOutOfBoundsException here.
        for(int i = 0; i < countrieNameArray.length; i++){
            countrieNameArray[i] = countries[i].split(",")[1];
        }
        ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, countrieNameArray);
        countryAdapter.setDropDownViewResource(R.layout.custom_spinner_item_dropdown);
        countrySpinner.setAdapter(countryAdapter);        
        // The adapter keeps the array order, so spinner positions equal array indices, which both
        // the listener and onCountryCodeDetected rely on.
        countrySpinner.setOnItemSelectedListener(new CountryCodeSelectedListener(this));
    }
    
    @Override
    protected void setupWindowSize() {
        if (AppConfig.deviceType.equals("tablet10")) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = (int) getResources().getDimension(R.dimen.account_activity_width);
            params.height = (int) getResources().getDimension(R.dimen.account_activity_height);
        }
    }
    
    @Override
    protected void onCreateMxActivity(Bundle arg0) {
        RegisterManager.getInstance().setCallback(this);
    }
    
    @Override
    protected void initMainMenu(MxMenu menu) {
    }
    
    @Override
    public boolean handleCommand(int commandId, View view) {
        switch (commandId) {
            case 1:
                // Back first steps back inside the client view and closes the activity only when
                // there is nothing left to go back to.
                if (getViewManager().getActiveClient().canGoBack()) {
                    getViewManager().getActiveClient().goBack();
                } else {
                    finish();
                }
                break;
            case 2:
            	boolean canSend = true;
                // Spaces are stripped before the check, so "12 34 56" is checked as "123456". Only
                // result code 47 counts as valid; any other code goes to onError and no code is
                // sent.
                int errorCode = MiscUtils.getValidationCodeQuick(phoneEdit.getText().toString()
                                                                                  .replace(" ", ""), "123");
                if (errorCode != 47) {
                	canSend = false;
                    // When an earlier send left a countdown, this also resets it unless the code
                    // is 57.
                    onError(errorCode);
                }
                if (canSend) {	
	                String phoneNum = phoneEdit.getText().toString().replace(" ", "");
	                // A new countdown is built for each send because a TimerTask can be scheduled
	                // only once. Starting it disables the button before the request goes out.
	                countdownHandler = new VerifyCodeCountdown(this, sendCodeButton);
	                countdownHandler.start();
	                RegisterManager.getInstance().requestVerifyCode(phoneNum, countryCode);
                }
                break;
            case 3:
                handleRegister();
                break;
            case 4:
                handleShowConvention();
                break;
            default:
                break;
        }
        
        return false;
    }
    
    private void handleShowConvention() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, MxBrowserActivity.class);
        if (AppConfig.country.contains("CN")) {
            intent.setData(Uri.parse("http://my.vendor-cn.example/convention.html"));
        } else {
            intent.setData(Uri.parse("http://my.vendor.example/convention.html"));
        }
        intent.putExtra("appid", "com.mx.garralia.local");
        startActivity(intent);
    }
    
    private void handleRegister() {
        // The checks stop at the first failure: the agreement box, then any empty field, then a
        // password length of 6 to 20.
        if (agreeCheckBox.isChecked()) {
            // Every space is removed, not only leading and trailing ones, so "ab c123" becomes
            // "abc123" and a field holding only spaces counts as empty.
            String phoneNum = phoneEdit.getText().toString().replace(" ", "");
            String pwd = passwordEdit.getText().toString().replace(" ", "");
            String verifyCode = verifyCodeEdit.getText().toString().replace(" ", "");
            if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(pwd)
                || TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(getApplicationContext(),
                               R.string.notify_submit_fill_full, Toast.LENGTH_LONG).show();
                return;
            }
            if (RegisterUtils.isValidPassword(pwd)) {
                ((InputMethodManager) (getSystemService(INPUT_METHOD_SERVICE)))
                                       .hideSoftInputFromWindow(phoneEdit
                                                                .getWindowToken(), 0);
                // Sends the countryCode taken from the spinner and the "mobile" type tag; the
                // outcome arrives through the callbacks below.
                RegisterManager.getInstance().registerWithCode(phoneNum, pwd, "mobile", countryCode, verifyCode);
            } else {
                Toast.makeText(getApplicationContext(), R.string.password_toast,
                               Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.agree_convention_toast,
                           Toast.LENGTH_LONG).show();
        }
    }
    
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                progressDialog = new MxProgressDialog(this);
                progressDialog.setMessageText(getResources()
                                              .getString(R.string.reg_account_progressbar_message));
                progressDialog.prepare();
                // The dialog can be cancelled, but onCancel is empty, so nothing here stops the
                // request when the user cancels.
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(this);
                return progressDialog;
            default:
                return null;
        }
    }
    
    public void onCancel(DialogInterface dialog) {
            
    }
    
    @Override
    public final void onStatusChanged(int type) {
        switch (type) {
            case 43:
                showDialog(0);
                break;
            case 44:
                // dismissDialog throws for an id that was never shown, so status 44 is skipped
                // until showDialog(0) has created the dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismissDialog(0);
                }
                break;
            default:
                break;
        }
    }
    
    @Override
    public final void onRegisterSuccess(String mobile, String pwd) {
        Intent intent = new Intent();
        // Same result contract as the email screen: the phone number goes in "account" and the
        // password in "pwd".
        intent.putExtra("account", mobile);
        intent.putExtra("pwd", pwd);
        this.setResult(RESULT_OK, intent);
        finish();
    }
    
    @Override
    public final void onCountryCodeDetected(String countryCode) {
        String[] countryCodeArray = getResources().getStringArray(R.array.country_code_array);
        // Matches by substring against the whole entry text, code and name alike, and the first
        // entry containing countryCode is selected before the loop stops. Each earlier miss
        // selects position 0, so with no match the spinner ends on entry 0.
        for(int i=0; i<countryCodeArray.length; i++){
            if(countryCodeArray[i].contains(countryCode)){
                countrySpinner.setSelection(i);
                break;
            }else{
                countrySpinner.setSelection(0);
            }
        }
    }
    
    @Override
    public final void onError(int errorCode) {
        // Code 57 leaves a running countdown alone, and every other error zeroes its counter.
        // Before the first send countdownHandler is null and only the toast is shown.
        if (errorCode != 57 && countdownHandler != null) {
            countdownHandler.resetCountdown();
        }
        RegisterUtils.showErrorToast(errorCode, this);
    }
    
}
