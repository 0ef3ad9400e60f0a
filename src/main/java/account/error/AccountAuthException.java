package account.error;

import android.content.Intent;

/**
 * The account could not be used for the caller's request. {@link #error} tells why, and
 * {@link #intent}, when set, lets the user sign in again.
 */
public class AccountAuthException extends Exception {

    public enum ErrorCode {
        UNKNOWN(1),
        NO_PERMISSION(2),
        INVALID_PASS_TOKEN(3);

        public final int code;

        ErrorCode(int code) {
            this.code = code;
        }
    }

    public final ErrorCode error;
    public final Intent intent;
    public final String detail;

    public AccountAuthException(String message) {
        this(message, ErrorCode.UNKNOWN, null, null, null);
    }

    public AccountAuthException(Throwable cause) {
        this(cause == null ? null : cause.getMessage(), ErrorCode.UNKNOWN, null, null, cause);
    }

    public AccountAuthException(String message, ErrorCode error, Intent intent, String detail, Throwable cause) {
        super(message, cause);
        this.error = error;
        this.intent = intent;
        this.detail = detail;
    }
}
