/*
 * Translates a FindDeviceStatusManagerException into UI strings: a dialog title, a message, and
 * whether the failure counts as a server or I/O error. All three methods decide by the exception's
 * errno and throw IllegalArgumentException for a null context or exception. The message method can
 * also append a detail in parentheses when the cause is an operation-failed exception with a
 * recognized code.
 */
package com.xiaomi.account.finddevice;

import android.content.Context;

import com.xiaomi.account.R;

import miui.cloud.finddevice.FindDeviceStatusManager;

public class PassportFindDeviceStatusManager {
    /**
     * Every errno other than -8 gets the generic check-failed title.
     */
    public String getErrorDialogTitleFindDeviceStatusManagerException(Context context,
                                                                FindDeviceStatusManager.FindDeviceStatusManagerException exception) {
        if (context == null || exception == null) {
            throw new IllegalArgumentException("invalid arguments");
        }
        // errno -8: I/O error
        return context.getString(exception.errno == -8 ?
                R.string.io_error_title : R.string.login_check_find_device_failed_title);
    }

    public String getErrorMessageGivenFindDeviceStatusManagerException(Context context,
                                                         FindDeviceStatusManager.FindDeviceStatusManagerException exception) {
        if (context == null || exception == null) {
            throw new IllegalArgumentException("invalid arguments");
        }
        // Each listed errno picks its own message, and any unlisted errno falls to the
        // unknown-error text, so resId never stays 0.
        int resId = 0;
        switch (exception.errno) {
            case -3:
                resId = R.string.find_device_null_credential_error;
                break;
            case -2:
                resId = R.string.find_device_account_error;
                break;
            case -5:
                resId = R.string.find_device_request_error;
                break;
            case -4:
                resId = R.string.find_device_request_prepare_error;
                break;
            case -8:
                resId = R.string.find_device_io_error;
                break;
            case -6:
                resId = R.string.find_device_bad_response_error;
                break;
            case -7:
                resId = R.string.find_device_operation_failed_error;
                break;
            case -100:
                resId = R.string.find_device_interrupted;
                break;
            case -1:
                resId = R.string.find_device_access_denied;
                break;
            default:
                resId = R.string.find_device_unknown_error;
                break;
        }
        // appendect stays null unless the cause is an operation-failed exception with code -1,
        // 86016 or 86032. Any other code adds nothing.
        String appendect = null;
        Throwable cause = exception.getCause();
        if (cause instanceof FindDeviceStatusManager.FindDeviceStatusManagerOperationFailedException) {
            FindDeviceStatusManager.FindDeviceStatusManagerOperationFailedException failedException =
                    (FindDeviceStatusManager.FindDeviceStatusManagerOperationFailedException)cause;
            switch (failedException.code) {
                case -1:
                    appendect = context.getString(R.string.find_device_operation_failed_error_unknown);
                    break;
                case 86016:
                    // This string is formatted with the integer argument 3.
                    appendect = context.getString(R.string.find_device_error_password_recently_changed,
                            3);
                    break;
                case 86032:
                    appendect = context.getString(R.string.find_device_error_password_not_confirmed);
                    break;
            }
        }
        // Example: errno -7 with cause code 86032 yields the operation-failed message followed by
        // the password-not-confirmed text in parentheses. Errno -2 with no such cause yields the
        // account-error message alone.
        StringBuilder builder = new StringBuilder(context.getString(resId));
        if (appendect != null) {
            builder.append("(").append(appendect).append(")");
        }
        return builder.toString();
    }

    public boolean isFindDeviceServerOrIOError(Context context, FindDeviceStatusManager.FindDeviceStatusManagerException exception) {
        if (context == null || exception == null) {
            throw new IllegalArgumentException("invalid arguments");
        }
        // I/O error, operation failed or request error
        switch (exception.errno) {
            case -5:
            case -8:
            case -7:
                return true;
        }
        // Every other errno, including -1, -2, -3, -4, -6 and -100, returns false.
        return false;
    }
}
