package com.xiaomi.account.data;

import com.xiaomi.account.R;

/**
 * The outcome code of a background server call on the account's data, and the message shown for it:
 * 0 success, 1 auth failure, 2 network, 3 server, 4 access denied, 5 bad arguments, 7 wrong
 * verification code, 9 invalid phone or email, 10 too many codes sent, 11 user restricted.
 */
public class AsyncTaskResult {
    private final int code;

    public AsyncTaskResult(int code) {
        this.code = code;
    }

    public boolean hasException() {
        return code != 0;
    }

    /** The string resource that tells the user what went wrong. */
    public int getExceptionReason() {
        switch (code) {
            case 1:
                return R.string.error_auth_fail;
            case 2:
                return R.string.error_network;
            case 3:
                return R.string.error_server;
            case 4:
                return R.string.error_access_denied;
            case 7:
                return R.string.error_ticket_invalid;
            case 9:
                return R.string.error_phone_num_invalid;
            case 10:
                return R.string.error_sms_reach_limit;
            case 11:
                return R.string.feature_restricted;
            default:
                return R.string.error_unknown;
        }
    }
}
