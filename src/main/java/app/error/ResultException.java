/*
 * Carries a result code, a message and an optional Intent for failures tied to an Activity result.
 * The message-only constructor uses RESULT_CANCELED and no Intent.
 */
package app.error;

import android.app.Activity;
import android.content.Intent;

/**
 * 和ActivityResult相关的异常
 */
public class ResultException extends Exception {
    private final int code;
    private final Intent intent;

    public ResultException(String message) {
        this(Activity.RESULT_CANCELED, message, null);
    }

    public ResultException(int code, String message, Intent intent) {
        super(message);
        this.code = code;
        this.intent = intent;
    }

    public int getCode() {
        return code;
    }

    public Intent getIntent() {
        return intent;
    }
}
