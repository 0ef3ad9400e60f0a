/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.xiaomi.continuity.netbus;

public abstract class ClientBase {
}
