/*
 * Holds the credentials read for one system account: the account name, the raw auth token, and the
 * service token and security value parsed out of that token.
 */
package com.xiaomi.jr.accounts;

public class XiaomiAccountInfo {
    public String userId;
    public String authToken;
    public String serviceToken;
    public String security;

    @Override
    public String toString() {
        return "XiaomiAccountInfo{" +
                "userId='" + userId + '\'' +
                ", authToken='" + authToken + '\'' +
                ", serviceToken='" + serviceToken + '\'' +
                ", security='" + security + '\'' +
                '}';
    }
}
