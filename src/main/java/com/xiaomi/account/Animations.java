package com.xiaomi.account;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class Animations {
    public static int oneStepLogin = R.raw.one_step_login;
}
