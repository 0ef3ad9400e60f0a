package com.xiaomi.account;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class ColorIds {
    public static int licenseLinkColor = R.color.licenseLinkColor;
    public static int licenseTextColor = R.color.licenseTextColor;
}
