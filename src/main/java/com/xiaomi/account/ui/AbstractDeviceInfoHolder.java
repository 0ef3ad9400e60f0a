/*
 * Declares an empty abstract base type with no members.
 */
package com.xiaomi.account.ui;

public abstract class AbstractDeviceInfoHolder {}
