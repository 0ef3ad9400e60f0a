package com.xiaomi.passport.appwhitelist.pojo;

/**
 * The apps allowed to use the account's services, as the server gives them and as they are kept.
 */
public class AppWhiteList {
    public AppWhiteListEntry[] entries;
}
