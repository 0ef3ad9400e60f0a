/*
 * Session token string plus its expiry, compared against server time in milliseconds.
 */
package com.xiaomi.account.tzservice.data;

public class TzToken {
    public final String value;

    public final long expiredTime;

    public TzToken(String value, long expiredTime) {
        this.value = value;
        this.expiredTime = expiredTime;
    }
}
