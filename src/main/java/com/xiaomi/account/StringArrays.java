package com.xiaomi.account;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class StringArrays {
    public static int optional_perm = R.array.optional_perm;
    public static int optional_perm_desc = R.array.optional_perm_desc;
    public static int runtime_perm = R.array.runtime_perm;
    public static int runtime_perm_desc = R.array.runtime_perm_desc;
}
