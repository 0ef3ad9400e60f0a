package com.xiaomi.account.fido2.bean;

/**
 * An account that has a fingerprint credential on this device and that the server still accepts
 * for fingerprint login: its id, the name to show, and its avatar address.
 */
public class AccountFido2ValidRegisterUser {
    public final String userId;
    public final String userName;
    public final String icon;

    public AccountFido2ValidRegisterUser(String userId, String userName, String icon) {
        this.userId = userId;
        this.userName = userName;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return "AccountFido2ValidRegisterUser{userId=" + userId + ", userName=" + userName + '}';
    }
}
