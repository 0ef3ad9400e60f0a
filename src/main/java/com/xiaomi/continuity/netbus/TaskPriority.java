/*
 * Lists task priorities NONE, BACKGROUND, LOW, MEDIUM and HIGH, without int codes.
 */
package com.xiaomi.continuity.netbus;

public enum TaskPriority {
    NONE,
    BACKGROUND,
    LOW,
    MEDIUM,
    HIGH
}
