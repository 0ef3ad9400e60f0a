package com.xiaomi.passport.utils;

/**
 * What the server hands back when a social account was bound to the signed-in account: the web
 * page that finishes the bind, opened signed in.
 */
public class RedirectLoginParams {
    public final String location;

    public RedirectLoginParams(String location) {
        this.location = location;
    }
}
