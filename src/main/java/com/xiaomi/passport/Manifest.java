/*
 * Holds permission name strings as constants in a nested class, so other code can refer to each
 * permission by field instead of repeating its text.
 */
package com.xiaomi.passport;

public final class Manifest {

    /**
     * Each field is a static final String literal, so its value is inlined into calling code at
     * compile time and changing one needs those callers recompiled.
     */
    public static final class permission {

        public static final String AUTH_SERVICE = "com.xiaomi.permission.AUTH_SERVICE";

        public static final String GUARD_LOGIN = "com.xiaomi.account.permission.GUARD_LOGIN";

        public static final String SEND_ACCOUNT_POST_CHANGE_BROADCAST = "com.xiaomi.account.permission.SEND_ACCOUNT_POST_CHANGE_BROADCAST";

        public static final String REMOVE_ACCOUNT_AUTHENTICATOR = "com.xiaomi.account.permission.REMOVE_ACCOUNT_AUTHENTICATOR";

        public static final String MIPUSH_RECEIVE = "com.xiaomi.account.permission.MIPUSH_RECEIVE";
    }
}
