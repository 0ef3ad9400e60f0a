package com.xiaomi.accountsdk.activate;

/**
 * The wait for the activation service's answer was cancelled, timed out or interrupted.
 */
public class OperationCancelledException extends Exception {
    public OperationCancelledException() {
        super("operation cancelled");
    }
}
