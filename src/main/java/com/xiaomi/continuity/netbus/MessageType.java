/*
 * Enumerates message kinds, each with an int code returned by getValue.
 */
package com.xiaomi.continuity.netbus;

import java.util.HashMap;
import java.util.Map;

public enum MessageType {
    NONE(0),
    NORMAL(1),
    COMMAND(2);
    
    /**
     * Maps each constant to a lowercase label, for example COMMAND to "command".
     */
    private static final Map<MessageType, String> NAMES = new HashMap<MessageType, String>() {
        {
            put(MessageType.NONE, "none");
            put(MessageType.NORMAL, "normal");
            put(MessageType.COMMAND, "command");
        }
    };
    private final int value;

    private MessageType(int i) {
        this.value = i;
    }

    public int getValue() {
        return this.value;
    }
}
