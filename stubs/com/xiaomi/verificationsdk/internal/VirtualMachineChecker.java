/*
 * Stand-in for the maker's verification SDK class
 * com.xiaomi.verificationsdk.internal.VirtualMachineChecker (not served): an emulator is known by
 * the marks emulators leave in the build (hardware, product, fingerprint, model). Without a
 * hardware name nothing can be told (VerificationException).
 */
package com.xiaomi.verificationsdk.internal;

import android.os.Build;
import android.text.TextUtils;

public class VirtualMachineChecker {
    private static final String[] EMULATOR_MARKS = {"goldfish", "ranchu", "vbox", "sdk_gphone", "emulator", "generic"};

    public static boolean isVirtualMachine() throws VerificationException {
        if (TextUtils.isEmpty(Build.HARDWARE)) {
            throw new VerificationException("no hardware name to check");
        }
        String build = (Build.HARDWARE + " " + Build.PRODUCT + " " + Build.FINGERPRINT + " " + Build.MODEL)
                .toLowerCase(java.util.Locale.ROOT);
        for (String mark : EMULATOR_MARKS) {
            if (build.contains(mark)) {
                return true;
            }
        }
        return false;
    }
}
