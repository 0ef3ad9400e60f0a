/*
 * Enumerates payload kinds, each with an int code returned by getValue.
 */
package com.xiaomi.continuity.netbus;

import java.util.HashMap;
import java.util.Map;

public enum PayloadType {
    NONE(0),
    NORMAL(1),
    COMMAND(2);
    
    /**
     * Maps each constant to a lowercase label, for example NORMAL to "normal".
     */
    private static final Map<PayloadType, String> NAMES = new HashMap<PayloadType, String>() {
        {
            put(PayloadType.NONE, "none");
            put(PayloadType.NORMAL, "normal");
            put(PayloadType.COMMAND, "command");
        }
    };
    private final int value;

    private PayloadType(int i) {
        this.value = i;
    }

    public int getValue() {
        return this.value;
    }
}
