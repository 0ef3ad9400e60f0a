/*
 * Turns errors from the invite flow into user feedback for one Activity. handleError picks a path
 * by exception type. Invite errors map their code to a toast string. Invalid server responses go
 * to PassThroughErrorHandler with a generic fallback message. Anything else shows the generic
 * toast.
 */
package com.xiaomi.account.invitemember;

import android.app.Activity;

import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

import account.cloud.ToastUtils;

import account.error.InvitedMemberException;

import com.xiaomi.accountsdk.request.InvalidResponseException;

public class InviteErrorHandler {
    private final Activity activity;

    public InviteErrorHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only four error codes map to a string. Any other code leaves message at 0, which showMessage
     * drops, so no toast appears.
     */
    private void showInviteError(InvitedMemberException exception) {
        int message = 0;
        switch (exception.getErrorCode()) {
            case INVITE_TOO_FREQUENTLY:
                message = StringIds.INVITE_TOO_FREQUENTLY_MESSAGE;
                break;
            case INVITE_EXCEED:
                message = StringIds.INVITE_EXCEED_MESSAGE;
                break;
            case INVITE_NEED_ORGANIZER:
                message = StringIds.INVITE_NEED_ORGANIZER_MESSAGE;
                break;
            case OVERSEAS_ACCOUNT:
                message = StringIds.OVERSEAS_ACCOUNT_MESSAGE;
                break;
        }
        showMessage(message);
    }

    /**
     * The fallback text joins the generic message and the response code, e.g. code 70016 gives
     * "<generic text>, errCode=70016". It is passed to the handler together with the exception's
     * server error.
     */
    private void showPassThroughError(InvalidResponseException exception) {
        PassThroughErrorInfo errorInfo = new PassThroughErrorInfo.PassThroughErrorInfoBuilder()
                .setMessage(activity.getString(StringIds.GENERIC_ERROR_MESSAGE) +
                        ", errCode=" + exception.code)
                .build();
        PassThroughErrorHandler.handle(activity, exception.getServerError(), errorInfo);
    }

    /**
     * Ids of zero or below are ignored, which covers the 0 left by unmatched codes in
     * showInviteError.
     */
    private void showMessage(int message) {
        if (message > 0) {
            ToastUtils.showToast(message);
        }
    }

    public void handleError(Throwable cause) {
        // A null cause fails both instanceof checks and gets the generic toast.
        if (cause instanceof InvitedMemberException) {
            InvitedMemberException inviteException = (InvitedMemberException) cause;
            showInviteError(inviteException);
        } else if (cause instanceof InvalidResponseException) {
            InvalidResponseException invalidResponse = (InvalidResponseException) cause;
            showPassThroughError(invalidResponse);
        } else {
            showMessage(StringIds.GENERIC_ERROR_MESSAGE);
        }
    }
}
