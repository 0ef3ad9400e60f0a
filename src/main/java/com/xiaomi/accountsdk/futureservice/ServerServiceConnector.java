package com.xiaomi.accountsdk.futureservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

/**
 * Binds a service by action and package, does one piece of work on it off the main thread, hands
 * the answer to the ClientFuture and unbinds. A failed bind or call fails the future.
 */
public abstract class ServerServiceConnector<S, R1, R2> implements ServiceConnection {
    private final Context context;
    private final String action;
    private final String packageName;
    private final ClientFuture<R1, R2> future;
    private volatile S service;

    protected ServerServiceConnector(Context context, String action, String packageName, ClientFuture<R1, R2> future) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.action = action;
        this.packageName = packageName;
        this.future = future;
    }

    protected abstract S binderToServiceType(IBinder binder);

    protected abstract R1 callServiceWork() throws RemoteException;

    protected final S getIService() {
        return service;
    }

    public final void bind() {
        Intent intent = new Intent(action).setPackage(packageName);
        boolean bound;
        try {
            bound = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            future.setServerSideThrowable(e);
            return;
        }
        if (!bound) {
            context.unbindService(this);
            future.setServerSideThrowable(new RemoteException("cannot bind " + action));
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = binderToServiceType(binder);
        new Thread(() -> {
            try {
                future.setServerData(callServiceWork());
            } catch (RemoteException | RuntimeException e) {
                future.setServerSideThrowable(e);
            } finally {
                context.unbindService(this);
            }
        }, "ServerServiceConnector").start();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        future.setServerSideThrowable(new RemoteException("service disconnected: " + name));
    }
}
