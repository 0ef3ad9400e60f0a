/*
 * Holds permission name strings as constants in a nested permission class, laid out like Android's
 * generated Manifest.permission, so code can refer to them by field instead of repeating the
 * literal.
 */
package com.xiaomi.account;

public final class Manifest {
    public final static class permission {
        public static final String MIPUSH_RECEIVE = "com.xiaomi.account.permission.MIPUSH_RECEIVE";
        public static final String GUARD_LOGIN = "com.xiaomi.account.permission.GUARD_LOGIN";
        public static final String AUTH_SERVICE = "com.xiaomi.permission.AUTH_SERVICE";
        public static final String REMOVE_ACCOUNT_AUTHENTICATOR = "com.xiaomi.account.permission.REMOVE_ACCOUNT_AUTHENTICATOR";
        public static final String SEND_ACCOUNT_POST_CHANGE_BROADCAST = "com.xiaomi.account.permission.SEND_ACCOUNT_POST_CHANGE_BROADCAST";
    }
}
