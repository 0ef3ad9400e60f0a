package com.xiaomi.account;

/**
 * Resource ids that the code names through this class; each value is the app's R id of the same resource.
 */
public abstract class Ids {
    public static int accountCard1 = R.id.accountCard1;
    public static int accountCard2 = R.id.accountCard2;
    public static int accountCard3 = R.id.accountCard3;
    public static int accountCard4 = R.id.accountCard4;
    public static int extraView = R.id.extraView;
    public static int licenseCheckBox = R.id.licenseCheckBox;
    public static int licenseCheckBoxArea = R.id.licenseCheckBoxArea;
    public static int licenseText = R.id.licenseText;
    public static int multiAccountView = R.id.multiAccountView;
    public static int multiLicenseCheckBox = R.id.multiLicenseCheckBox;
    public static int otherLoginButton = R.id.otherLoginButton;
    public static int singleAccountView = R.id.singleAccountView;
    public static int singleLicenseCheckBox = R.id.singleLicenseCheckBox;
}
