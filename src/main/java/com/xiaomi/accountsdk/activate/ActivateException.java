/*
 * Checked exception for activation failures; only the cause-and-code constructor stores a service
 * error code, and the others leave it at zero.
 */
package com.xiaomi.accountsdk.activate;

public class ActivateException extends Exception {
    private int errorCode;

    public ActivateException(String message) {
        super(message);
    }

    public ActivateException(Throwable cause) {
        super(cause);
    }

    public ActivateException(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }
}
