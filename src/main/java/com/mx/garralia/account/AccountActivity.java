/*
 * Runs the account screen on MxActivity's command and task plumbing: setupUI picks the form or the
 * account view by guest state, buttons arrive in handleCommand or the listener classes, and
 * sign-in runs as a LoginTask posted to MainThreadHandler. Task results come back through
 * handTaskExcuteEvent, which dismisses the progress dialog and switches to the account view on
 * success. The progressDialog field is shared between startLogin, which shows it, and the result
 * handler, which closes it.
 */
package com.mx.garralia.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mx.account.Account;
import com.mx.account.AccountManager;
import com.mx.braretro.MainThreadHandler;
import com.mx.braretro.MxActivity;
import com.mx.braretro.MxClientView;
import com.mx.braretro.MxMenu;
import com.mx.braretro.MxTask;
import com.mx.braretro.MxToolBar;
import com.mx.garralia.AppConfig;
import com.mx.garralia.R;
import com.mx.garralia.cloud.tabsync.TabSyncer;
import com.mx.garralia.widget.MxAlertDialog;
import com.mx.garralia.widget.MxProgressDialog;

import org.json.JSONObject;

/**
 * The account screen. A guest sees the sign-in form (account and password, the saved password
 * filled in for a known account, two third-party sign-in buttons, and the way to register by
 * e-mail or phone); a signed-in user sees the account and a sign-out button that asks whether to
 * delete the account's data on this device too. Opened with the extra "usnd" (JSON with
 * "username") the form is filled with that account.
 */
public class AccountActivity extends MxActivity {

    /**
     * Command ids of the toolbar and buttons; the two register ids also serve as request codes for
     * their screens.
     */
    static final int COMMAND_BACK = 1;
    static final int COMMAND_REGISTER_MAIL = 2;
    static final int COMMAND_REGISTER_PHONE = 3;
    static final int COMMAND_LOGOUT = 4;

    /** The task id of a sign-in request (LoginTask). */
    static final int TASK_LOGIN = 8388621;

    /**
     * Set by each startLogin and dismissed when the sign-in result arrives.
     */
    private MxProgressDialog progressDialog;

    @Override
    protected void onCreateMxActivity(Bundle savedInstanceState) {
    }

    @Override
    protected void setupUI() {
        // The back button sits in a bottom toolbar, shown whichever view follows.
        MxToolBar toolBar = (MxToolBar) View.inflate(this, R.layout.mx_activity_toast, null);
        toolBar.addButton(COMMAND_BACK, R.drawable.title_back_state, this, getResources().getString(R.string.back_btn),
                0f, getResources().getDimensionPixelSize(R.dimen.slidingmenu_item_height));
        setBottomContentView(toolBar);
        if (!AccountManager.isGuest()) {
            showAccountInfo();
        } else {
            showLoginForm();
            String userName = loginUserName(getIntent());
            if (!TextUtils.isEmpty(userName)) {
                // A name from the launching Intent starts an AccountLoadTask, whose result fills
                // the account field in handTaskExcuteEvent.
                MainThreadHandler.getInstance().post(new AccountLoadTask(this, getNotifyHandler(), userName));
            }
        }
    }

    /** The user name of the "usnd" login data the browser screen passes on, or null. */
    private static String loginUserName(Intent intent) {
        // A missing Intent, missing extra, invalid JSON or absent "username" all give null, so
        // setupUI then skips the load.
        String data = intent != null ? intent.getStringExtra("usnd") : null;
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            return new JSONObject(data).optString("username", null);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    @Override
    protected void initMainMenu(MxMenu menu) {
    }

    /**
     * The sign-in form; on tablets without the keyboard handling.
     */
    final void showLoginForm() {
        // Exactly the deviceType "tablet10" gets AccountFormView; every other value gets
        // KeyboardAwareAccountView.
        MxClientView form = AppConfig.deviceType.equals("tablet10") ? new AccountFormView(this, this)
                : new KeyboardAwareAccountView(this, this);
        // The form is made the active client first, since the lookups below find its fields and
        // buttons by id.
        getViewManager().setActiveClient(form, true);
        ((AutoCompleteTextView) findViewById(R.id.login_edit_account)).addTextChangedListener(new AccountTextWatcher(this));
        findViewById(R.id.btn_login).setOnClickListener(new AccountActionListener(this));
        findViewById(R.id.btn_login_sina_facebook).setOnClickListener(new SinaFacebookLoginListener(this));
        findViewById(R.id.btn_login_qq_twitter).setOnClickListener(new QqTwitterLoginListener(this));
        bindClickEvent(R.id.btn_register_mail, findViewById(R.id.btn_register_mail), COMMAND_REGISTER_MAIL, this);
        bindClickEvent(R.id.btn_register_phone, findViewById(R.id.btn_register_phone), COMMAND_REGISTER_PHONE, this);
    }

    /**
     * The signed-in account with its sign-out button.
     */
    final void showAccountInfo() {
        getViewManager().setActiveClient(new AccountInfoView(this, this), true);
        ((TextView) findViewById(R.id.account_name)).setText(AccountManager.getInstance().getAccountName());
        // Sign-out goes through handleCommand to the confirmation dialog.
        bindClickEvent(R.id.btn_logout, findViewById(R.id.btn_logout), COMMAND_LOGOUT, this);
    }

    @Override
    public boolean handleCommand(int commandId, View view) {
        switch (commandId) {
            case COMMAND_BACK:
                finish();
                break;
            case COMMAND_REGISTER_MAIL:
                startActivityForResult(new Intent(this, MailRegisterActivity.class), COMMAND_REGISTER_MAIL);
                break;
            case COMMAND_REGISTER_PHONE:
                startActivityForResult(new Intent(this, PhoneRegisterActivity.class), COMMAND_REGISTER_PHONE);
                break;
            case COMMAND_LOGOUT:
                showLogoutDialog();
                break;
            default:
                break;
        }
        // Returns false for every command, handled or not.
        return false;
    }

    /**
     * Asks before signing out; the box says whether the account's data on this device goes too.
     */
    private void showLogoutDialog() {
        // The box is created per dialog and handed to LogoutConfirmListener together with this
        // screen.
        CheckBox clearData = new CheckBox(this);
        clearData.setText(R.string.logout_clear_data);
        new MxAlertDialog.Builder(this).setTitle(R.string.logout).setView(clearData)
                .setPositiveButton(R.string.ok, new LogoutConfirmListener(this, clearData))
                .setNegativeButton(android.R.string.cancel, new DismissDialogListener(this)).create().show();
    }

    /**
     * A registration screen gave back its account and password: they are signed in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so both registration screens are handled alike; nothing
        // happens if the user cancelled, no data came back, or someone is already signed in.
        if (resultCode != Activity.RESULT_OK || data == null || !AccountManager.isGuest()) {
            return;
        }
        ((EditText) findViewById(R.id.login_edit_account)).setText(data.getStringExtra("account"));
        ((EditText) findViewById(R.id.login_edit_pwd)).setText(data.getStringExtra("pwd"));
        // Goes through the same checks as pressing the sign-in button.
        handleLogin();
    }

    /**
     * The sign-in button: signs in with the form's account and password.
     */
    final void handleLogin() {
        EditText accountEdit = (EditText) findViewById(R.id.login_edit_account);
        // Spaces are trimmed from the account only; "  bob " becomes "bob", while the password is
        // kept exactly as typed.
        String account = accountEdit.getText().toString().trim();
        String pwd = ((EditText) findViewById(R.id.login_edit_pwd)).getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            Toast.makeText(getApplicationContext(), R.string.notify_submit_fill_full, Toast.LENGTH_LONG).show();
            return;
        }
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
        startLogin(new LoginTask(getNotifyHandler(), account, pwd, null));
    }

    /**
     * A third-party sign-in: the service's request-token URL with the command of the button.
     */
    final void requestToken(String url, String command) {
        // The URL travels in the account slot with no password; the non-null command is what makes
        // LoginTask take the token path.
        startLogin(new LoginTask(getNotifyHandler(), url, null, command));
    }

    private void startLogin(LoginTask task) {
        // The dialog is shown before the task is posted, and stays until its TASK_LOGIN result.
        progressDialog = MxProgressDialog.createAndShow(this, null, getString(R.string.login_waiting_msg), false);
        MainThreadHandler.getInstance().post(task);
    }

    /** Stops the tab sync of the account that signs out. */
    final void stopTabSync() {
        // Shutting down is skipped when TabSyncer was never initialized.
        if (TabSyncer.getInstance().isInitialized()) {
            TabSyncer.getInstance().shutdown();
        }
    }

    /** A sign-in still running is dropped, so it cannot sign the user in again. */
    final void cancelLogin() {
        // Cancellation goes by the shared TASK_LOGIN id, which every LoginTask carries.
        MainThreadHandler.getInstance().cancelTask(TASK_LOGIN);
    }

    @Override
    protected void handTaskExcuteEvent(int taskId, int status, int progress, Object result) {
        // Status 0 is the start of a task; its result comes with status 1.
        if (status != 1) {
            return;
        }
        // A null result falls back to the name in the "usnd" extra, so the field still shows the
        // requested name.
        if (taskId == 8388620) {
            // AccountLoadTask: the stored account of the name asked for; the password watcher
            // fills in its saved password.
            String name = result != null ? ((Account) result).name : loginUserName(getIntent());
            ((EditText) findViewById(R.id.login_edit_account)).setText(name);
        } else if (taskId == TASK_LOGIN) {
            // The dialog is dismissed whatever the outcome.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // A result that is not an Integer counts as -1 and goes to the error toast like any
            // other non-zero code.
            int code = result instanceof Integer ? (Integer) result : -1;
            if (code == 0) {
                Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).show();
                // Code 0 is success: the form is replaced by the signed-in view.
                showAccountInfo();
            } else {
                RegisterUtils.showErrorToast(code, this);
            }
        }
    }

    /**
     * Signs in off the main thread: with account and password, or with a third-party command at
     * the request-token URL. Its result is the service's code.
     */
    static final class LoginTask extends MxTask {
        /**
         * For a third-party sign-in, account holds the request-token URL and pwd is null.
         */
        final String account;
        final String pwd;
        final String command;

        LoginTask(Handler handler, String account, String pwd, String command) {
            super(handler, TASK_LOGIN);
            this.account = account;
            this.pwd = pwd;
            this.command = command;
        }

        @Override
        protected void execute() {
            // command alone decides the path; the value passed to setResult arrives as
            // handTaskExcuteEvent's result.
            if (command != null) {
                setResult(AccountManager.getInstance().signInWithToken(account, command));
            } else {
                setResult(AccountManager.getInstance().signIn(account, pwd));
            }
        }
    }
}
