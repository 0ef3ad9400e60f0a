package com.xiaomi.phonenum.utils;

import java.util.UUID;

/**
 * Ids that tie the log lines of one remote call together.
 */
public class TraceId {

    public static String any() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }
}
