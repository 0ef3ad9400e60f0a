/*
 * Stand-in for the maker's verification SDK class
 * com.xiaomi.verificationsdk.internal.VerificationChecker (not served): check() lets a sensitive
 * request go on only on a device that is not rooted, else it throws SecurityException.
 */
package com.xiaomi.verificationsdk.internal;

public class VerificationChecker {
    public static void check() {
        if (RootChecker.isRooted()) {
            throw new SecurityException("rooted device");
        }
    }
}
