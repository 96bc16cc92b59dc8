/*
 * Maps a numeric result code to a display message taken from the app's string resources, through
 * one static lookup that reads the shared application context. Callers pass in the code they
 * received and show the text that comes back. Nothing is cached, so each call looks the resource
 * up again.
 */
package com.fenvatia.cc.idcard.utils;

import com.fendetia.hongruan.IMApplication;
import com.fendetia.hongruan.R;

public class ErrorMsg {
    /**
     * Each listed code picks one string resource, and any other int falls through to the default
     * message. IMApplication.context must be set before the first call, or the getString call
     * throws a NullPointerException.
     */
    public static String getErrMsg(int errCode) {
        // The empty starting value is always overwritten, because every path through the switch,
        // default included, assigns it.
        String errMessage = "";
        switch (errCode) {
            // The only positive codes with their own text are 1, 1002 and 1101, so 2 through 1001
            // and every other positive value get the default message.
            case 1:
                errMessage = IMApplication.context.getString(R.string.err_op_success);
                break;
            case 0:
                errMessage = IMApplication.context.getString(R.string.err_op_error);
                break;
            case -1:
                errMessage = IMApplication.context.getString(R.string.err_no_data);
                break;
            case -2:
                errMessage = IMApplication.context.getString(R.string.err_parameter_err);
                break;
            case -3:
                errMessage = IMApplication.context.getString(R.string.err_group_is_exist);
                break;
            case -4:
                errMessage = IMApplication.context.getString(R.string.err_member_is_exist);
                break;
            case -5:
                errMessage = IMApplication.context.getString(R.string.err_group_member_null);
                break;
            case -6:
                errMessage = IMApplication.context.getString(R.string.err_no_ios_device);
                break;
            case -7:
                errMessage = IMApplication.context.getString(R.string.err_account_format_error);
                break;
            case -8:
                errMessage = IMApplication.context.getString(R.string.err_pwd_format_error);
                break;
            case -9:
                errMessage = IMApplication.context.getString(R.string.err_aipim_account_bind_already);
                break;
            case -10:
                errMessage = IMApplication.context.getString(R.string.err_aipim_bind_error);
                break;
            case -11:
                errMessage = IMApplication.context.getString(R.string.err_aipim_no_bind);
                break;
            case -12:
                errMessage = IMApplication.context.getString(R.string.err_aipim_manager_no_bind);
                break;
            case -13:
                errMessage = IMApplication.context.getString(R.string.err_aipim_bind_different);
                break;
            // Codes -14 through -18 have no case and get the default message. The same holds for
            // -22 and for -25 through -97.
            case -19:
                errMessage = IMApplication.context.getString(R.string.err_email_null);
                break;
            case -20:
                errMessage = IMApplication.context.getString(R.string.err_manager_no_exist);
                break;
            case -21:
                errMessage = IMApplication.context.getString(R.string.err_account_err);
                break;
            case -23:
                errMessage = IMApplication.context.getString(R.string.err_no_permissions);
                break;
            case -24:
                errMessage = IMApplication.context.getString(R.string.err_email_send_fail);
                break;
            case -98:
                errMessage = IMApplication.context.getString(R.string.err_timeout_error);
                break;
            case -99:
                errMessage = IMApplication.context.getString(R.string.err_md5_error);
                break;
            case -100:
                errMessage = IMApplication.context.getString(R.string.err_account_pwd_error);
                break;
            case -101:
                errMessage = IMApplication.context.getString(R.string.err_user_is_exist);
                break;
            // This block sits far below the others, so a code such as -102 or -1105 lands in
            // default.
            case -1106:
                errMessage = IMApplication.context.getString(R.string.err_parameter_null);
                break;
            case -1107:
                errMessage = IMApplication.context.getString(R.string.err_http_error);
                break;
            case -1108:
                errMessage = IMApplication.context.getString(R.string.err_sax_error);
                break;
            case -1109:
                errMessage = IMApplication.context.getString(R.string.err_aipim_account_no_exist);
                break;
            case 1002:
                errMessage = IMApplication.context.getString(R.string.err_no_ent_account);
                break;
            case 1101:
                errMessage = IMApplication.context.getString(R.string.err_group_no_data);
                break;
            // Catches every unlisted code, so a newly introduced code shows the generic text until
            // a case for it is added here.
            default:
                errMessage = IMApplication.context.getString(R.string.err_other);
        }
        return errMessage;
    }
}
