package com.xiaomi.passport.utils;

/**
 * The app that a passport web page is opened for; its package goes to the page with the account's
 * default cookies.
 */
public class AppInfo {
    /** This app. */
    public static final AppInfo DEFAULT = new AppInfo("com.xiaomi.account");

    public final String packageName;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }
}
