package com.xiaomi.passport.utils;

import g7.ExtraInfoMap;

import common.Logger;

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

    /** Records in the log which page a passport web view opens, with its details. */
    public static void recordUrl(String url, ExtraInfoMap extraInfo) {
        Logger.info("AppInfo", "open url " + url + " " + extraInfo);
    }
}
