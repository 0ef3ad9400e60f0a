package com.xiaomi.accountsdk.account;

import android.content.Context;

/**
 * Settings that may differ by region. The sign-in pages ask only how long to wait for a new phone
 * account to reach the sync servers; no region sets its own wait, so every region gets the default.
 */
public class RegionConfig {
    private static final long DEFAULT_CHECK_SYNC_TIMEOUT_MS = 10_000L;

    public RegionConfig(Context context) {
    }

    /**
     * May be called on a worker thread only, like the polling that it bounds.
     */
    public long blockingGetCheckSyncTimeout() {
        return DEFAULT_CHECK_SYNC_TIMEOUT_MS;
    }
}
