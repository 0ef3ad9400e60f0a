/*
 * Exposes a single attribute id as a fixed literal int.
 */
package com.xiaomi.account;

public abstract class AttrRes {


    public static int attr_7f010058 = 2130772056;
}
