/*
 * Turns a FindDeviceStatusManagerException into dialog text and a retry classification, based on
 * its errno and sometimes its cause. The class holds no state, so a new instance per use is
 * enough. Each method throws IllegalArgumentException when the context or the exception is null.
 * PassportFindDeviceImpl fills its result's title, message and server-or-IO flag from these three
 * methods.
 */
package com.xiaomi.account;

import android.content.Context;

import miui.cloud.finddevice.FindDeviceStatusManager;

public class PassportFindDeviceStatusManager {

    public PassportFindDeviceStatusManager() {

    }

    public String getErrorDialogTitleFindDeviceStatusManagerException(Context context,
            FindDeviceStatusManager.FindDeviceStatusManagerException e) {
        if (context == null || e == null) {
            throw new IllegalArgumentException("invalid arguments");
        }
        // Only errno -8 gets the io_error_title heading; every other errno, including unknown
        // ones, uses the generic check-failed title.
        final int errno = e.errno;
        final int errorDialogTitleResId;
        switch (errno) {
        case -8:
            errorDialogTitleResId = R.string.io_error_title;
            break;
        default:
            errorDialogTitleResId = R.string.login_check_find_device_failed_title;
            break;
        }
        return context.getString(errorDialogTitleResId);
    }

    public String getErrorMessageGivenFindDeviceStatusManagerException(Context context,
            FindDeviceStatusManager.FindDeviceStatusManagerException e) {
        if (context == null || e == null) {
            throw new IllegalArgumentException("invalid arguments");
        }
        final int errno = e.errno;

        int errorMsgResId;
        // Each errno in the switch has its own message resource, and any errno not listed falls
        // back to find_device_unknown_error.
        switch (errno) {
        case -1:
            errorMsgResId = R.string.find_device_access_denied;
            break;
        case -2:
            errorMsgResId = R.string.find_device_account_error;
            break;
        case -3:
            errorMsgResId = R.string.find_device_null_credential_error;
            break;
        case -4:
            errorMsgResId = R.string.find_device_request_prepare_error;
            break;
        case -5:
            errorMsgResId = R.string.find_device_request_error;
            break;
        case -6:
            errorMsgResId = R.string.find_device_bad_response_error;
            break;
        case -7:
            errorMsgResId = R.string.find_device_operation_failed_error;
            break;
        case -100:
            errorMsgResId = R.string.find_device_interrupted;
            break;
        case -8:
            errorMsgResId = R.string.find_device_io_error;
            break;
        default:
            errorMsgResId = R.string.find_device_unknown_error;
            break;
        }

        // A second message is picked from the cause's code when the cause is an operation-failed
        // exception; -1 serves as a sentinel meaning no extra text.
        final int causeMsgResId;
        Throwable cause = e.getCause();
        if (cause instanceof FindDeviceStatusManager.FindDeviceStatusManagerOperationFailedException) {
            FindDeviceStatusManager.FindDeviceStatusManagerOperationFailedException causeFdsmofe =
                    (FindDeviceStatusManager.FindDeviceStatusManagerOperationFailedException) cause;
            // Case -1 here is a cause code, so it gets its own resource, whereas an unlisted code
            // gives the -1 sentinel that adds nothing.
            switch (causeFdsmofe.code) {
            case -1:
                causeMsgResId = R.string.find_device_operation_failed_error_unknown;
                break;
            case 86016:
                causeMsgResId = R.string.find_device_error_password_recently_changed;
                break;
            case 86032:
                causeMsgResId = R.string.find_device_error_password_not_confirmed;
                break;
            default:
                causeMsgResId = -1;
                break;
            }
        } else {
            causeMsgResId = -1;
        }

        // For example, errno -7 with cause code 86016 gives the find_device_operation_failed_error
        // text followed by the find_device_error_password_recently_changed text in parentheses.
        StringBuilder errorMessage = new StringBuilder(context.getString(errorMsgResId));
        // The -1 sentinel cannot clash with a real value here, because Android resource ids are
        // positive.
        if (causeMsgResId != -1) {
            errorMessage.append("(").append(context.getString(causeMsgResId)).append(")");
        }
        return errorMessage.toString();
    }

    public boolean isFindDeviceServerOrIOError(Context context,
            FindDeviceStatusManager.FindDeviceStatusManagerException e) {
        if (context == null || e == null) {
            throw new IllegalArgumentException("invalid arguments");
        }
        final int errno = e.errno;
        boolean isServerOrIOError;
        // Only errno -5, -7 and -8 count as server or IO errors, and every other errno returns
        // false.
        switch (errno) {
        case -5:
        case -7:
        case -8:
            isServerOrIOError = true;
            break;
        default:
            isServerOrIOError = false;
            break;
        }
        return isServerOrIOError;
    }

}
