package com.xiaomi.account;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class Drawables {
    public static int defaultAccountIcon = R.drawable.default_account_icon;
    public static int sim1Provision = R.drawable.sim1_provision;
    public static int sim2Provision = R.drawable.sim2_provision;
}
