package com.xiaomi.accountsdk.account.exception;

/**
 * The server wants the user to see a page, at the given url, before the login goes on.
 */
public class NeedNotificationException extends Exception {
    private final String notificationUrl;

    public NeedNotificationException(String notificationUrl) {
        super("need notification");
        this.notificationUrl = notificationUrl;
    }

    public String getNotificationUrl() {
        return notificationUrl;
    }
}
