package com.xiaomi.accountsdk.account.serverpassthrougherror;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.ServerError;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

/**
 * Shows a server's pass-through error to the user: its own title and message, each missing part
 * taken from the caller's defaults. The app sets how it is shown with {@link #setErrorHandler};
 * until then a plain dialog shows it.
 */
public final class PassThroughErrorHandler {
    /** Shows one error on an activity. */
    public interface ErrorHandler {
        void showError(Activity activity, PassThroughErrorInfo errorInfo);
    }

    private static volatile ErrorHandler errorHandler;

    private PassThroughErrorHandler() {
    }

    public static void setErrorHandler(ErrorHandler handler) {
        errorHandler = handler;
    }

    public static void handle(Activity activity, PassThroughErrorInfo errorInfo) {
        handle(activity, errorInfo, null);
    }

    public static void handle(Activity activity, ServerError serverError) {
        handle(activity, serverError, null);
    }

    public static void handle(Activity activity, ServerError serverError, PassThroughErrorInfo defaults) {
        PassThroughErrorInfo info = serverError == null ? null : new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
                .setCode(serverError.getCode()).setTitle(serverError.getTitle()).setMessage(serverError.getTips()).build();
        handle(activity, info, defaults);
    }

    public static void handle(Activity activity, PassThroughErrorInfo errorInfo, PassThroughErrorInfo defaults) {
        PassThroughErrorInfo info = errorInfo != null ? errorInfo.withDefaults(defaults) : defaults;
        if (activity == null || activity.isFinishing() || info == null
                || (TextUtils.isEmpty(info.getTitle()) && TextUtils.isEmpty(info.getMessage()))) {
            return;
        }
        ErrorHandler handler = errorHandler;
        if (handler != null) {
            handler.showError(activity, info);
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(info.getTitle())
                .setMessage(info.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
