/*
 * Registration helpers shared by the email and phone screens: a password length check run before
 * each request, and a mapping from RegisterManager error codes to toast messages.
 */
package com.mx.garralia.account;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.mx.garralia.R;

public final class RegisterUtils {
    /**
     * A password is valid when it has 6 to 20 characters after trimming. Null and "" fail. "   "
     * is not empty to TextUtils but trims to length 0 and fails, " abc123 " trims to 6 and passes,
     * and a 21-character password fails.
     */
    public static boolean isValidPassword(String pwd){
        boolean flag = false;
        if(!TextUtils.isEmpty(pwd)){
            int length = pwd.trim().length();
            if(length >= 6 && length <= 20){
                flag = true;
            }
        }
        return flag;
    }
    
    /**
     * Shows one toast for a mapped code and nothing for any other, since the switch has no
     * default. Codes -1 to 15 use LENGTH_LONG except 7. Codes 42 and above use LENGTH_SHORT except
     * 55, which shares the LONG email-format toast with 13.
     */
    public static void showErrorToast(int errorCode, Context context){
        switch(errorCode){
            case 1:
                Toast.makeText(context, R.string.exist_account, Toast.LENGTH_LONG).show();
                break;
            // -1 is the only negative code handled; it shows the network-failure message.
            case -1:
                Toast.makeText(context, R.string.reg_failed_network_connect, Toast.LENGTH_LONG).show();
                break;
            case 6:
                Toast.makeText(context, R.string.format_incorrect, Toast.LENGTH_LONG).show();
                break;
            case 7:
                Toast.makeText(context, R.string.exist_mobile, Toast.LENGTH_SHORT).show();
                break;
            case 10:
                Toast.makeText(context, R.string.current_has_account_notice, Toast.LENGTH_LONG).show();
                break;
            case 11:
                Toast.makeText(context, R.string.other_has_account_notice, Toast.LENGTH_LONG).show();
                break;
            case 12:
                Toast.makeText(context, R.string.not_real_device, Toast.LENGTH_LONG).show();
                break;
            case 13:
            case 55:
                Toast.makeText(context, R.string.email_format_incorrect, Toast.LENGTH_LONG).show();
                break;
            case 15:
                Toast.makeText(context, R.string.pwd_error, Toast.LENGTH_LONG).show();
                break;
            case 42:
                Toast.makeText(context, R.string.reg_mobile_failed_mobile_num_forbiden_filter, Toast.LENGTH_SHORT).show();
                break;
            case 48:
                Toast.makeText(context, R.string.reg_mobile_failed_system_error, Toast.LENGTH_SHORT).show();
                break;
            case 49:
                Toast.makeText(context, R.string.reg_mobile_failed_req_too_frequent, Toast.LENGTH_SHORT).show();
                break;
            case 50:
                Toast.makeText(context, R.string.reg_mobile_failed_invalid_format, Toast.LENGTH_SHORT).show();
                break;
            case 51:
                Toast.makeText(context, R.string.reg_mobile_failed_ip_forbiden, Toast.LENGTH_SHORT).show();
                break;
            case 52:
                Toast.makeText(context, R.string.reg_mobile_failed_mobile_forbiden, Toast.LENGTH_SHORT).show();
                break;
            case 53:
                Toast.makeText(context, R.string.reg_mobile_failed_test_failed, Toast.LENGTH_SHORT).show();
                break;
            case 56:
                Toast.makeText(context, R.string.reg_mobile_failed_validate_success, Toast.LENGTH_SHORT).show();
                break;
            // 57 is also the one error that PhoneRegisterActivity.onError lets through without
            // resetting the verify-code countdown.
            case 57:
                Toast.makeText(context, R.string.reg_mobile_failed_mobile_num_error, Toast.LENGTH_SHORT).show();
                break;
            case 58:
                Toast.makeText(context, R.string.reg_mobile_failed_isp_num_from_other, Toast.LENGTH_SHORT).show();
                break;
            case 60:
                Toast.makeText(context, R.string.reg_mobile_failed_validate_code_unmatch, Toast.LENGTH_SHORT).show();
                break;
            case 102:
                Toast.makeText(context, R.string.pwd_format_incorrect, Toast.LENGTH_SHORT).show();
                break;
            case 103:
                Toast.makeText(context, R.string.missing_user_info, Toast.LENGTH_SHORT).show();
                break;
            case 104:
                Toast.makeText(context, R.string.not_validated_or_username_already_exist, Toast.LENGTH_SHORT).show();
                break;
            case 107:
                Toast.makeText(context, R.string.required_registration_info, Toast.LENGTH_SHORT).show();
                break;
            case 108:
                Toast.makeText(context, R.string.the_num_is_not_apply, Toast.LENGTH_SHORT).show();
                break;
            case 109:
                Toast.makeText(context, R.string.reg_mobile_failed_get_validate_code_fast, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
