package com.xiaomi.accountsdk.activate;

/**
 * errorCode stays 0 unless the exception is built from a service error code in
 * ServiceTask.toException.
 */
public class ActivateException extends Exception {
    private int errorCode;

    public ActivateException(String str) {
        super(str);
    }

    public ActivateException(Throwable th) {
        super(th);
    }

    public ActivateException(Throwable th, int i) {
        super(th);
        this.errorCode = i;
    }
}
