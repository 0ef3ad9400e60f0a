package com.xiaomi.account;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class RawResources {
    public static int countryCodes = R.raw.country_codes;
}
