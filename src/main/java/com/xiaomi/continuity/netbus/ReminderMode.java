/*
 * Declares three reminder modes as a plain enum without codes.
 */
package com.xiaomi.continuity.netbus;

public enum ReminderMode {
    NONE,
    NOTIFICATION,
    PASSIVE
}
