package com.xiaomi.accountsdk.account.data;

/**
 * The account's Mi VIP membership as the server keeps it: its level.
 */
public class AccountVipInfo {
    public final String vipLevel;

    public AccountVipInfo(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
