package com.xiaomi.account;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class PluralsRes {
    public static int family_member_count = R.plurals.family_member_count;
}
