/*
 * Names three kinds: user name, birthday and gender.
 */
package com.xiaomi.account.data;

public enum UploadProfileType {
    TYPE_USER_NAME,
    TYPE_BIRTHDAY,
    TYPE_GENDER
}
