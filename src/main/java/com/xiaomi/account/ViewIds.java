package com.xiaomi.account;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class ViewIds {
    public static int twoFactorDescription = R.id.twoFactorDescription;
    public static int twoFactorVcode = R.id.twoFactorVcode;
    public static int twoFactorWarning = R.id.twoFactorWarning;
}
