/*
 * Callback with a single method, which IntentFlagUtils calls after it drops a dead or disconnected
 * service.
 */
package com.xiaomi.continuity.netbus;

public interface DeathListener {
    void binderDied();
}
