package com.mx.account;

/**
 * Told by RegisterManager how a registration step goes. Called on the main thread.
 */
public interface AccountCallback {

    /** 43 when a request starts (show the progress), 44 when it has ended. */
    void onStatusChanged(int type);

    /** The account was registered; the caller may sign in with account and pwd. */
    void onRegisterSuccess(String account, String pwd);

    /** The telephone country code of this device, e.g. "86". */
    void onCountryCodeDetected(String countryCode);

    /** A registration error code, as RegisterUtils.showErrorToast maps them; -1 for no network. */
    void onError(int errorCode);
}
