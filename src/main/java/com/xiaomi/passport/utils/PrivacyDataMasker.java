package com.xiaomi.passport.utils;

import android.text.TextUtils;

/**
 * Mask privacy data to avoid dropping such data.
 */
public class PrivacyDataMasker {

    /**
     * Produce a identification for such data, so that it's useful in analytics
     * as well avoiding dropping privacy data.
     */
    public static String mask(String data) {
        if (TextUtils.isEmpty(data)) {
            return "[empty]";
        } else {
            // For example, "abc" gives "[3]@17862". Equal inputs give equal tags, and null and ""
            // both give "[empty]".
            return String.format("[%d]@%s", data.length(), Integer.toHexString(data.hashCode()));
        }
    }
}
