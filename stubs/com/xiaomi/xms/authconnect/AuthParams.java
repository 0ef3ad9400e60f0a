/*
 * Stand-in for the maker's system service SDK class com.xiaomi.xms.authconnect.AuthParams (not
 * served), with the short field names the code sets: a the key to check, b the package asking,
 * c the kind of caller (0 an app, 11 a quick app), d the time-out in milliseconds.
 */
package com.xiaomi.xms.authconnect;

public class AuthParams {
    public long a;
    public String b;
    public int c;
    public long d;
}
