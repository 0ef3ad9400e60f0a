package com.xiaomi.accountsdk.account.exception;

/**
 * No device id can be had for this device, so the request can't be signed for it.
 */
public class IllegalDeviceException extends Exception {
    public IllegalDeviceException(String message) {
        super(message);
    }
}
