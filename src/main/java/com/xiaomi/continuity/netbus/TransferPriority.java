/*
 * Transfer priority levels with int codes rising from 0 for NONE to 3 for HIGH, plus lowercase
 * labels. No getter in this enum exposes the code.
 */
package com.xiaomi.continuity.netbus;

import java.util.HashMap;
import java.util.Map;

public enum TransferPriority {
    NONE(0),
    LOW(1),
    MEDIUM(2),
    HIGH(3);
    
    private static final Map<TransferPriority, String> NAMES = new HashMap<TransferPriority, String>() {
        {
            put(TransferPriority.NONE, "none");
            put(TransferPriority.LOW, "low");
            put(TransferPriority.MEDIUM, "medium");
            put(TransferPriority.HIGH, "high");
        }
    };
    private final int value;

    private TransferPriority(int i) {
        this.value = i;
    }
}
