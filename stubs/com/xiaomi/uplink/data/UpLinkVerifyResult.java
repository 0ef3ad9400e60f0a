/*
 * Stand-in for the maker's SMS-uplink SDK class com.xiaomi.uplink.data.UpLinkVerifyResult (not
 * served): the server's answer to an uplink verification; a ticket on success.
 */
package com.xiaomi.uplink.data;

public class UpLinkVerifyResult {
    public String ticket;
    public int code;
    public String description;
}
