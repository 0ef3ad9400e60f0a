/*
 * Wraps a remote interface and watches its binder for death; once the binder dies or die() is
 * called, getInterface returns null for good.
 */
package com.xiaomi.account;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A holder that hold an IInterface instance.
 */
public class IInterfaceHolder<T extends IInterface> implements IBinder.DeathRecipient {
    private T iInterface;
    private final AtomicBoolean died = new AtomicBoolean(false);

    /**
     * If linkToDeath throws, the remote process is already gone, so the holder is marked dead
     * immediately.
     */
    public IInterfaceHolder(T iInterface) {
        this.iInterface = iInterface;
        if (this.iInterface != null) {
            try {
                this.iInterface.asBinder().linkToDeath(this, 0);
            } catch (RemoteException e) {
                die();
            }
        }
    }

    @Override
    public void binderDied() {
        die();
    }

    public T getInterface() {
        return died.get() ? null : iInterface;
    }

    /**
     * compareAndSet makes sure the unlink and the clearing run only once, even when binderDied and
     * an explicit call race.
     */
    public void die() {
        if (died.compareAndSet(false, true)) {

            if (iInterface != null) {
                iInterface.asBinder().unlinkToDeath(this, 0);
            }
            iInterface = null;
        }
    }
}
