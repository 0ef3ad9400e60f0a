/*
 * Binds lazily to an Android service and runs caller callbacks against the converted interface on
 * one shared background thread. executeWithService queues runWithService. That method reuses the
 * cached service, or calls bindService, which issues the bind and waits up to 20 seconds for
 * setBinder to signal. setBinder is called from onServiceConnected; it links a death recipient and
 * converts the binder. handleBinderDied, reached from a binder death, a disconnect or a setBinder
 * failure, clears the cache and notifies the DeathListener. Every read and write of service and
 * bound happens under bindState's lock.
 */
package com.xiaomi.continuity.netbus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class IntentFlagUtils {
    /**
     * Static, so all instances share one worker thread, and a slow bind delays everyone's
     * requests. At most 256 requests wait; when the queue is full, the oldest waiting one is
     * discarded and neither of its callbacks runs.
     */
    private static final Executor bindExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new ArrayBlockingQueue(256, true), new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Longest time bindService waits for a connection, in seconds.
     */
    private static final Long bindTimeoutSeconds = Long.valueOf(20);
    private final BinderConverter binderConverter;
    private final BindState bindState;
    private final Context context;
    private final DeathListener deathListener;
    /**
     * A single stored recipient is needed because unlinkToDeath must receive the same object that
     * linkToDeath registered.
     */
    private final IBinder.DeathRecipient deathRecipient = () -> handleBinderDied();
    private final Intent serviceIntent;
    private final String tag;
    private ServiceConnection connection;
    /**
     * Cached converted interface guarded by bindState.lock; null means not connected.
     */
    private IInterface service;

    public interface BinderConverter {
        Object convert(IBinder binder);
    }

    public interface FailureCallback {
        void onFailure(Exception e);
    }

    public interface ServiceCallback {
        void onService(Object o) throws RemoteException;
    }

    /**
     * Groups the lock guarding service, the condition that setBinder signals, and a flag marking
     * that a bind request is outstanding.
     */
    public static class BindState {
        private final ReentrantLock lock = new ReentrantLock();
        private final Condition condition = lock.newCondition();
        private boolean bound = false;
    }

    public IntentFlagUtils(Context context, Intent intent, String tag, BinderConverter binderConverter, DeathListener deathListener) {
        Objects.requireNonNull(context);
        Objects.requireNonNull(intent);
        Objects.requireNonNull(tag);
        Objects.requireNonNull(binderConverter);
        Objects.requireNonNull(deathListener);
        // Keeps the application context rather than the caller's component context for binding.
        this.context = context.getApplicationContext();
        this.serviceIntent = intent;
        this.tag = tag;
        this.binderConverter = binderConverter;
        this.deathListener = deathListener;
        this.bindState = new BindState();
        // Connection events feed the shared state: a connect stores the binder and a disconnect
        // follows the same path as a binder death.
        this.connection = new ServiceConnection() {
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                Log.d(IntentFlagUtils.this.tag, "onServiceConnected()");
                IntentFlagUtils.this.setBinder(iBinder);
            }

            public void onServiceDisconnected(ComponentName componentName) {
                Log.d(IntentFlagUtils.this.tag, "onServiceDisconnected()");
                IntentFlagUtils.this.handleBinderDied();
            }
        };
    }

    /**
     * Swaps service to null under the lock, then unlinks and notifies outside it. Only a call that
     * finds a non-null service notifies the listener, so a death followed by a disconnect reports
     * once.
     */
    private void handleBinderDied() {
        Log.i(this.tag, "binderDied()");
        IInterface tmp;
        this.bindState.lock.lock();
        try {
            tmp = this.service;
            this.service = null;
        } finally {
            this.bindState.lock.unlock();
        }
        if (tmp != null) {
            try {
                tmp.asBinder().unlinkToDeath(this.deathRecipient, 0);
            } catch (NoSuchElementException | NullPointerException e) {
                e.printStackTrace();
            }
            // Signals the condition, so a thread waiting in bindService wakes at once instead of
            // waiting out the timeout.
            setBinder(null);
            this.deathListener.binderDied();
        }
    }

    /**
     * Runs on the executor thread. It returns early when already connected, otherwise it requests
     * the bind and blocks until setBinder signals or the timeout passes.
     */
    private void bindService() throws InterruptedException {
        Log.d(this.tag, "binderService()");
        this.bindState.lock.lock();
        try {
            if (this.service != null) {
                return;
            }
            // Flag 1 is Context.BIND_AUTO_CREATE; it is ORed with BuildInfo's capability flags,
            // which are 0.
            if (!this.bindState.bound) {
                this.bindState.bound = true;
                this.context.bindService(this.serviceIntent, this.connection, BuildInfo.getCapabilityFlags() | 1);
            }
            // await releases the lock while waiting, which lets setBinder acquire it and signal.
            // It returns false only when the 20 seconds run out; a wake-up from setBinder(null) is
            // not a timeout but still leaves service null.
            boolean isTimeout = true ^ this.bindState.condition.await(bindTimeoutSeconds.longValue(), TimeUnit.SECONDS);
            Log.d(this.tag, "bind service timeout:%s", (Object) Boolean.valueOf(isTimeout));
        } finally {
            // Reset in finally, including on early return or interrupt, so the next request after
            // a timeout issues a fresh bind.
            this.bindState.bound = false;
            this.bindState.lock.unlock();
        }
    }

    private IInterface getService() {
        this.bindState.lock.lock();

        try {
            return this.service;
        } finally {
            this.bindState.lock.unlock();
        }
    }

    private void handleError(Exception e) {
        Log.e(this.tag, e.getMessage(), e, new Object[0]);
        handleBinderDied();
    }

    /**
     * Check, bind if needed, then re-check. A timeout, a failed conversion, an
     * InterruptedException, or any exception thrown by the callback, including RemoteException,
     * all end in errCallback on the worker thread.
     */
    private void runWithService(FailureCallback errCallback, ServiceCallback callback) {
        IInterface tmp = getService();
        try {
            if (tmp == null) {
                bindService();
                tmp = getService();
            }
            if (tmp == null) {
                errCallback.onFailure(new RuntimeException("service is null,bind failed"));
            } else {
                callback.onService(tmp);
            }
        } catch (Exception e) {
            errCallback.onFailure(e);
        }
    }

    /**
     * Returns immediately; both callbacks later run on the shared bind thread, in submission
     * order.
     */
    public void executeWithService(ServiceCallback callback, FailureCallback errCallback) {
        Objects.requireNonNull(callback);
        Objects.requireNonNull(errCallback);
        bindExecutor.execute(() -> IntentFlagUtils.this.runWithService(errCallback, callback));
    }

    /**
     * Passing null clears the cache. In either case, waiters are signalled in the finally block.
     */
    public void setBinder(IBinder binder) {
        this.bindState.lock.lock();

        try {
            if (binder != null) {
                // Linking before conversion means a binder that is already dead throws here, so it
                // is never cached and handleError tears down any previous service. The
                // ReentrantLock lets that nested handleBinderDied re-acquire the lock this thread
                // holds.
                binder.linkToDeath(this.deathRecipient, 0);
                this.service = (IInterface) this.binderConverter.convert(binder);
            } else {
                this.service = null;
            }
        } catch (Exception e) {
            handleError(e);
        } finally {
            // Signalled on success, null or failure alike, so bindService never waits the full
            // timeout once setBinder has run.
            this.bindState.condition.signalAll();
            this.bindState.lock.unlock();
        }
    }
}
