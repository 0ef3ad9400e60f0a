package com.xiaomi.account.utils;

import android.os.SystemProperties;

public class RegionUtil {
    public static boolean isMexicoTelcelOrClaro() {
        // An unset property reads as "", which matches neither region.
        String region = SystemProperties.get("ro.miui.customized.region", "");
        //mx_telcel and lm_cr are the Mexico Telcel and Claro customized regions
        return "mx_telcel".equals(region) || "lm_cr".equals(region);
    }
}
