/*
 * Email registration screen. setupUI shows MailRegisterView and binds taps to command ids that
 * handleCommand dispatches. handleRegister checks the agreement checkbox, email format and
 * password length before calling RegisterManager.register. Results arrive through the
 * AccountCallback methods: status 43 shows managed dialog 0 and status 44 dismisses it, success
 * returns the account and password as the activity result, and errors become toasts via
 * RegisterUtils.
 */
package com.mx.garralia.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.mx.garralia.util.HashUtils;

public class MailRegisterActivity extends MxActivity implements DialogInterface.OnCancelListener, AccountCallback {

    private CheckBox agreeCheckBox;
    /**
     * Created by onCreateDialog the first time showDialog(0) runs, so it stays null until the
     * first status 43.
     */
    MxProgressDialog progressDialog;

    @Override
    protected void setupUI() {
        // The client view must be shown first, because every findViewById below searches the
        // layout it inflates.
        getViewManager().showClient(new MailRegisterView(this, this));
        agreeCheckBox = (CheckBox) findViewById(R.id.agree_convention);
        // Both text views route through handleCommand: 32770 runs handleRegister and 32771 opens
        // the convention page.
        bindClickEvent(R.id.agree_convention_tv, findViewById(R.id.agree_convention_tv), 32770, this);
        bindClickEvent(R.id.convention_tv, findViewById(R.id.convention_tv), 32771, this);
        ((TextView) findViewById(R.id.convention_tv)).getPaint().setFlags(
                Paint.UNDERLINE_TEXT_FLAG);
        // Bottom toolbar with a single back button, command 32769, which finishes the activity.
        MxToolBar toolBar = (MxToolBar) View
                .inflate(this, R.layout.mx_activity_toast, null);
        toolBar.addButton(32769, R.drawable.title_back_state,
                this, getResources().getString(R.string.back_btn),
                0f, getResources().getDimensionPixelSize(R.dimen.slidingmenu_item_height));
        // Only on tablet10 does the toolbar get extra right and bottom padding and the
        // mx_address_bar_bkg_black background; other device types keep the layout defaults.
        if (AppConfig.deviceType.equals("tablet10")) {
            toolBar.setPadding(0, 0,
                    getResources().getDimensionPixelSize(R.dimen.address_bar_line_width), getResources().getDimensionPixelSize(R.dimen.win_toolbar_avatar_padding_top));
            toolBar.setBackgroundResource(R.drawable.mx_address_bar_bkg_black);
        }
        setBottomContentView(toolBar);
    }

    @Override
    protected void onCreateMxActivity(Bundle arg0) {
        // Registers this activity as RegisterManager's callback, so the outcome of register()
        // reaches onStatusChanged, onRegisterSuccess and onError.
        RegisterManager.getInstance().setCallback(this);
    }

    @Override
    protected void setupWindowSize() {
        // Only tablet10 gets a width and height from the account_activity dimens.
        if (AppConfig.deviceType.equals("tablet10")) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = (int) getResources().getDimension(R.dimen.account_activity_width);
            params.height = (int) getResources().getDimension(R.dimen.account_activity_height);
        }
    }

    @Override
    protected void initMainMenu(MxMenu menu) {
    }

    @Override
    public boolean handleCommand(int commandId, View view) {
        switch (commandId) {
            case 32770:
                handleRegister();
                break;
            case 32771:
                handleShowConvention();
                break;
            case 32769:
                finish();
                break;
            default:
                break;
        }
        // Returns false for every command, including unknown ones.
        return false;
    }

    private void handleShowConvention() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClass(this, MxBrowserActivity.class);
        // The convention page depends on whether AppConfig.country contains "CN". Both pages open
        // in MxBrowserActivity with the same appid extra.
        if (AppConfig.country.contains("CN")) {
            intent.setData(Uri.parse("http://my.vendor-cn.example/convention.html"));
        } else {
            intent.setData(Uri.parse("http://my.vendor.example/convention.html"));
        }
        intent.putExtra("appid", "com.mx.garralia.local");
        startActivity(intent);
    }

    private void handleRegister() {
        String account;
        String pwd;
        EditText accountEdit;
        EditText pwdEdit;
        // The checks stop at the first failure, each with its own toast: the agreement box, then
        // the email format, then the password length. For example, a password "  12345 " trims to
        // 5 characters and is rejected.
        if (agreeCheckBox.isChecked()) {
            accountEdit = (EditText) findViewById(R.id.edit_account);
            pwdEdit = (EditText) findViewById(R.id.edit_pwd);
            account = accountEdit.getText().toString().trim();
            if (!HashUtils.isValidEmail(account)) {
                Toast.makeText(getApplicationContext(), getString(R.string.email_format_incorrect), Toast.LENGTH_LONG).show();
                return;
            }
            pwd = pwdEdit.getText().toString().trim();
            if (RegisterUtils.isValidPassword(pwd)) {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
                // The "email" type tag marks this as an email registration, where the phone screen
                // passes "mobile".
                RegisterManager.getInstance().register(account, pwd, "email");
                return;
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.password_toast), Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Reached only when the agreement box is unchecked; every other path returns earlier.
        Toast.makeText(getApplicationContext(), R.string.agree_convention_toast, Toast.LENGTH_LONG).show();
    }

    /**
     * Managed dialog factory. Android calls it once for id 0 and reuses that dialog on later
     * showDialog(0) calls; any other id gets null.
     */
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
                // dismissDialog throws for an id that was never shown, so a status 44 that arrives
                // before any 43 is skipped by this check.
                if (progressDialog != null && progressDialog.isShowing()) {
                    dismissDialog(0);
                    break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onRegisterSuccess(String account, String pwd) {
        // Returns the registered account and password to the caller as RESULT_OK extras "account"
        // and "pwd", then closes the screen.
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.putExtra("pwd", pwd);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onCountryCodeDetected(String countryCode) {

    }

    @Override
    public final void onError(int errorCode) {
        // Error codes that showErrorToast does not map produce no toast.
        RegisterUtils.showErrorToast(errorCode, this);
    }
}
