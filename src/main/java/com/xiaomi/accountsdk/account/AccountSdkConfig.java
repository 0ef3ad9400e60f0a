package com.xiaomi.accountsdk.account;

import android.app.Application;
import android.content.Context;

/**
 * The account SDK's settings that the app gives at start: its application, the user and extra id
 * of this user space, the user agent sent with each request, and the kind of device.
 */
public final class AccountSdkConfig {
    public enum Platform {
        PHONE,
        WEAR
    }

    private static volatile Application application;
    private static volatile boolean enabled;
    private static volatile String userId;
    private static volatile String extraId;
    private static volatile String userAgent;
    private static volatile Platform platform = Platform.PHONE;

    private AccountSdkConfig() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getApplicationContext() {
        Application app = application;
        return app == null ? null : app.getApplicationContext();
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setUserId(String value) {
        userId = value;
    }

    public static String getUserId() {
        return userId;
    }

    public static void setExtraId(String value) {
        extraId = value;
    }

    public static String getExtraId() {
        return extraId;
    }

    public static void setUserAgent(String value) {
        userAgent = value;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static void setPlatform(Platform value) {
        platform = value;
    }

    public static Platform getPlatform() {
        return platform;
    }
}
