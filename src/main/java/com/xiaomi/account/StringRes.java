/*
 * Exposes two string resource ids as fixed, non-final static ints.
 */
package com.xiaomi.account;

public abstract class StringRes {


    public static int string_7f0f0004 = 2131689476;
    public static int string_7f0f0005 = 2131689477;
}
