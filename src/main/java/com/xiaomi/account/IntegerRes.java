/*
 * Exposes two integer resource ids as fixed, non-final static ints.
 */
package com.xiaomi.account;

public abstract class IntegerRes {


    public static int integer_7f0e0009 = 2131623945;
    public static int integer_7f0e000a = 2131623946;
}
