package com.xiaomi.account;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class Layouts {
    public static int accountCardExtra = R.layout.account_card_extra;
    public static int oneStepLogin = R.layout.one_step_login;
    public static int oneStepLoginProvision = R.layout.one_step_login_provision;
}
