/*
 * Whether a platform's authorization yields a code or a token.
 */
package com.xiaomi.account.sns.lib;

public enum AuthType {
    CODE,
    TOKEN,
}
