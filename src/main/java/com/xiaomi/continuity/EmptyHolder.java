package com.xiaomi.continuity;

/**
 * Empty class.
 */
public abstract class EmptyHolder {
}
