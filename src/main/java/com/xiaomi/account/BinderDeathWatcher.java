/*
 * Holds a remote interface and links itself to that binder's death. release, called directly or
 * from binderDied, unlinks and drops the reference; after that, getBinder returns null.
 */
package com.xiaomi.account;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

public class BinderDeathWatcher implements IBinder.DeathRecipient {
    private IInterface binder;
    private final AtomicBoolean released = new AtomicBoolean(false);

    public BinderDeathWatcher(IInterface binder) {
        this.binder = binder;
        if (binder != null) {
            try {
                binder.asBinder().linkToDeath(this, 0);
            } catch (RemoteException e) {
                release();
            }
        }
    }

    public void release() {
        // compareAndSet lets only the first caller unlink, so a racing binderDied and release
        // don't both run it.
        if (!released.compareAndSet(false, true)) {
            return;
        }
        if (binder != null) {
            binder.asBinder().unlinkToDeath(this, 0);
        }
        binder = null;
    }

    public IInterface getBinder() {
        return released.get() ? null : binder;
    }

    @Override
    public void binderDied() {
        release();
    }
}
