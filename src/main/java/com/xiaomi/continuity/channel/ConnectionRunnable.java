/*
 * Runnable that hands a stored pending result and key to
 * ContinuityConnectionManager.handlePendingResult when run, always passing null as the third
 * argument.
 */
package com.xiaomi.continuity.channel;

import com.xiaomi.continuity.netbus.PendingResult;

public final class ConnectionRunnable implements Runnable {
    public final PendingResult callback;
    public final ContinuityConnectionManager connectionManager;
    public final String key;

    /**
     * The PendingCallback argument is accepted but not stored.
     */
    public ConnectionRunnable(ContinuityConnectionManager continuityConnectionManager, PendingResult pendingResult, PendingCallback pendingCallback, String key) {
        this.connectionManager = continuityConnectionManager;
        this.callback = pendingResult;
        this.key = key;
    }

    @Override
    public final void run() {
        ContinuityConnectionManager.handlePendingResult(this.connectionManager, this.callback, null, this.key);
    }
}
