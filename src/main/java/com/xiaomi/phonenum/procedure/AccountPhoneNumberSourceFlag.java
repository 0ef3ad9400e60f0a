package com.xiaomi.phonenum.procedure;

/**
 * A set of phone-number sources as bits: 1 SIM activation, 2 carrier, 4 the SIM's line-1 number.
 */
public class AccountPhoneNumberSourceFlag {
    public final int sourceFlag;

    public AccountPhoneNumberSourceFlag(int sourceFlag) {
        this.sourceFlag = sourceFlag;
    }

    public static AccountPhoneNumberSourceFlag getFlag(int... flags) {
        int value = 0;
        for (int flag : flags) {
            value |= flag;
        }
        return new AccountPhoneNumberSourceFlag(value);
    }

    public boolean containsFlag(int flag) {
        return (sourceFlag & flag) == flag;
    }
}
