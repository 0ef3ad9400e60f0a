/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.xiaomi.continuity.channel;

public abstract class ChannelConstants {
}
