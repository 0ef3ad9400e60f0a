/*
 * Stand-in for the maker's SMS-uplink SDK class com.xiaomi.uplink.UplinkSendSmsFailedException
 * (not served).
 */
package com.xiaomi.uplink;

public class UplinkSendSmsFailedException extends Exception {
    public UplinkSendSmsFailedException(String message) {
        super(message);
    }
}
