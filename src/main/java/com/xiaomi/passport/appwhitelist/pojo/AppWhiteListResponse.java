package com.xiaomi.passport.appwhitelist.pojo;

/**
 * The server's answer to a white list request: code 0 and result "ok" with the list.
 */
public class AppWhiteListResponse {
    public int code;
    public String result;
    public AppWhiteList appWhiteList;
}
