/*
 * Reports staging mode when a marker file exists under /data/system.
 */
package com.xiaomi.account.utils;

import java.io.File;

public class CommonUtils {

    public static boolean isStaging() {
        return new File("/data/system/xiaomi_account_preview").exists();
    }
}
