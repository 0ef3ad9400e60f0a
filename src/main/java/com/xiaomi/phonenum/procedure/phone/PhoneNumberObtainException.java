package com.xiaomi.phonenum.procedure.phone;

/**
 * The SIM's phone number could not be obtained.
 */
public class PhoneNumberObtainException extends Exception {
    public PhoneNumberObtainException(Throwable cause) {
        super(cause);
    }
}
