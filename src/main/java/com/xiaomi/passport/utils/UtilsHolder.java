/*
 * Declares an empty abstract class with no members.
 */
package com.xiaomi.passport.utils;

public abstract class UtilsHolder {
}
