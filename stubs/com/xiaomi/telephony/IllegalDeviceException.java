/*
 * Stand-in for the maker's telephony SDK class com.xiaomi.telephony.IllegalDeviceException (not
 * served): the device has no usable device id.
 */
package com.xiaomi.telephony;

public class IllegalDeviceException extends Exception {
    public IllegalDeviceException(String message) {
        super(message);
    }
}
