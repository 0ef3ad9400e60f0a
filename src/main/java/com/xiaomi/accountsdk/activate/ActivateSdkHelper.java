/*
 * Runs each activation request as a one-shot future that binds the activation service, makes one
 * remote call once connected and completes from the service callback. startActivateSim,
 * fetchVKeyNonce and fetchActivateInfo each build a ServiceTask subclass and call bind.
 * onServiceConnected then runs runRemote on a shared cached thread pool, and the response stub's
 * onResult or onError completes the future. Every completion goes through set or setException,
 * which unbind on the main thread first. getResult waits for completion and turns FutureTask's
 * exceptions into the checked exceptions of ActivateFuture.
 */
package com.xiaomi.accountsdk.activate;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ActivateSdkHelper {
    /**
     * Shared by all tasks so that the blocking remote call runs off the main thread, where
     * onServiceConnected is delivered.
     */
    private static Executor executor = Executors.newCachedThreadPool();
    /**
     * Application context, used for binding, unbinding and the main-looper check.
     */
    private Context context;

    /**
     * The task is both the future and the ServiceConnection, so bind passes this to bindService
     * and callers wait on that same object.
     */
    abstract class ServiceTask extends FutureTask<Bundle> implements ActivateManager.ActivateFuture, ServiceConnection {
        /**
         * Set on connect and cleared by unbind; the worker in onServiceConnected skips runRemote
         * when it is already null.
         */
        IActivateService service;
        /**
         * Callback handed to the service with each request; its two methods complete this task
         * with the result or with the mapped error.
         */
        IActivateServiceResponse response = new IActivateServiceResponse.Stub() {
            @Override // com.xiaomi.accountsdk.activate.IActivateServiceResponse
            public void onResult(Bundle bundle) {
                ServiceTask.this.onResultReceived(bundle);
            }

            @Override // com.xiaomi.accountsdk.activate.IActivateServiceResponse
            public void onError(int errorCode, String message) {
                ServiceTask serviceTask = ServiceTask.this;
                serviceTask.setException(serviceTask.toException(errorCode));
            }
        };

        /**
         * Subclasses make one service call here and pass serviceResponse as its callback so that
         * the reply completes the task; anything thrown fails the task.
         */
        abstract void runRemote(IActivateService activateService, IActivateServiceResponse serviceResponse) throws RemoteException;

        /**
         * FutureTask requires a Callable, but this task completes only through set or
         * setException, so the Callable just throws if run is ever invoked.
         */
        ServiceTask() {
            super(new Callable<Bundle>() {
                @Override // java.util.concurrent.Callable
                public Bundle call() {
                    throw new IllegalStateException("this should never be called");
                }
            });
        }

        /**
         * Unbinds before the result is published, so the connection is released on the success
         * path as well as on failure.
         */
        protected void onResultReceived(Bundle bundle) {
            release();
            super.set(bundle);
        }

        private void release() {
            unbind();
        }

        // Error codes 6 and 26 are reported as I/O failures
        private Exception toException(int errorCode) {
            if (errorCode == 6 || errorCode == 26) {
                return new IOException();
            }
            // Any other code becomes an ActivateException with no cause that carries the code; for
            // example, code 3 yields errorCode 3.
            return new ActivateException(null, errorCode);
        }

        @Override // com.xiaomi.accountsdk.activate.ActivateManager.ActivateFuture
        public Bundle getResult() throws ActivateException, OperationCancelledException, IOException {
            return internalGetResult(null, null);
        }

        @Override // com.xiaomi.accountsdk.activate.ActivateManager.ActivateFuture
        public Bundle getResult(long timeout, TimeUnit timeUnit) throws ActivateException, OperationCancelledException, IOException {
            return internalGetResult(Long.valueOf(timeout), timeUnit);
        }

        /**
         * Blocking on the main thread could deadlock, because connection callbacks and unbind both
         * run on the main looper.
         */
        private void checkNotMainThread() {
            Looper myLooper = Looper.myLooper();
            if (myLooper != null && myLooper == ActivateSdkHelper.this.context.getMainLooper()) {
                IllegalStateException illegalStateException = new IllegalStateException("calling this from your main thread can lead to deadlock");
                Log.e("ActivateSdkHelper", "calling this from your main thread can lead to deadlock and/or ANRs", illegalStateException);
                // Apps targeting an SDK below 8 only get the log; from 8 upward the call throws.
                if (ActivateSdkHelper.this.context.getApplicationInfo().targetSdkVersion >= 8) {
                    throw illegalStateException;
                }
            }
        }

        /**
         * Cancellation, timeout and interruption become OperationCancelledException. IOException and
         * ActivateException causes are rethrown unchanged, and any other cause is wrapped. The
         * finally cancel(true) ends a timed-out task and has no effect once it is done.
         */
        private Bundle internalGetResult(Long timeout, TimeUnit timeUnit) throws ActivateException, OperationCancelledException, IOException {
            // A finished task may be read on any thread, since get then returns at once.
            if (!isDone()) {
                checkNotMainThread();
            }
            try {
                try {
                    // A null timeout means wait with no limit.
                    if (timeout == null) {
                        return get();
                    }
                    return get(timeout.longValue(), timeUnit);
                } catch (CancellationException e) {
                    Log.w("ActivateSdkHelper", "internalGetResult caught Exception and will re-throw", e);
                    throw new OperationCancelledException();
                } catch (TimeoutException e) {
                    Log.w("ActivateSdkHelper", "internalGetResult caught Exception and will re-throw", e);
                    throw new OperationCancelledException();
                } catch (InterruptedException e) {
                    Log.w("ActivateSdkHelper", "internalGetResult caught Exception and will re-throw", e);
                    throw new OperationCancelledException();
                } catch (ExecutionException e) {
                    Log.w("ActivateSdkHelper", "internalGetResult caught Exception and will re-throw", e);
                    Throwable cause = e.getCause();
                    if (cause instanceof IOException) {
                        throw ((IOException) cause);
                    }
                    if (cause instanceof ActivateException) {
                        throw ((ActivateException) cause);
                    }
                    throw new ActivateException(cause);
                }
            } finally {
                cancel(true);
            }
        }

        /**
         * Always runs on the main thread and reposts itself there if needed, so clearing service
         * and unbindService happen on the thread of the connection callbacks. Because service is
         * cleared first, a second call does nothing.
         */
        private void unbind() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (this.service != null) {
                    this.service = null;
                    ActivateSdkHelper.this.context.unbindService(this);
                    return;
                }
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ServiceTask.this.unbind();
                }
            });
        }

        /**
         * Tries the service's bind action first and then ActivateActions.activateAction, both
         * limited to the activation service package and using BIND_AUTO_CREATE (flag 1). If
         * neither binds, the task fails at once with an ActivateException that getResult rethrows
         * unchanged. The task is returned either way, so the caller always has a future.
         */
        ActivateManager.ActivateFuture bind() {
            Intent intent = new Intent("com.xiaomi.simactivate.service.action.BIND");
            intent.setPackage("com.xiaomi.simactivate.service");
            if (!ActivateSdkHelper.this.context.bindService(intent, this, 1)) {
                Intent intent2 = new Intent(ActivateActions.activateAction);
                intent2.setPackage("com.xiaomi.simactivate.service");
                if (!ActivateSdkHelper.this.context.bindService(intent2, this, 1)) {
                    setException(new ActivateException("bind service failed"));
                }
            }
            return this;
        }

        /**
         * Routed through onResultReceived so that a direct set also unbinds first.
         */
        @Override // java.util.concurrent.FutureTask
        protected void set(Bundle bundle) {
            onResultReceived(bundle);
        }

        /**
         * Releases the binding before failing the task; if it has already completed, FutureTask
         * ignores the exception but the unbind still runs.
         */
        @Override // java.util.concurrent.FutureTask
        protected void setException(Throwable t) {
            release();
            super.setException(t);
        }

        @Override // android.content.ServiceConnection
        public void onServiceDisconnected(ComponentName componentName) {
            // A lost connection fails the future with RemoteException, and setException unbinds
            // (clearing service, so a pending runRemote skips its call). If the future has already
            // completed, the binding is gone already and FutureTask ignores this.
            setException(new RemoteException("onServiceDisconnected"));
        }

        /**
         * The binder is wrapped on the main thread and the remote call moves to the executor. The
         * null check covers a disconnect or a completion that unbound before the worker started.
         * Any exception from runRemote, such as RemoteException, fails the task.
         */
        @Override // android.content.ServiceConnection
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            this.service = IActivateService.Stub.asInterface(binder);
            ActivateSdkHelper.executor.execute(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    try {
                        ServiceTask serviceTask = ServiceTask.this;
                        IActivateService activateService = serviceTask.service;
                        if (activateService == null) {
                            return;
                        }
                        serviceTask.runRemote(activateService, serviceTask.response);
                    } catch (Exception e) {
                        ServiceTask.this.setException(e);
                    }
                }
            });
        }
    }

    /**
     * Keeps only the application context, so tasks never hold a shorter-lived context.
     */
    ActivateSdkHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Each call makes a new task with its own connection, so concurrent requests do not share a
     * binding.
     */
    ActivateManager.ActivateFuture startActivateSim(int simIndex, int featureIndices, String phoneNumber, int method, boolean enabled) {
        return new StartActivateTask(this, simIndex, featureIndices, phoneNumber, method, enabled).bind();
    }

    ActivateManager.ActivateFuture fetchVKeyNonce(int simIndex) {
        return new GetVKeyTask(this, simIndex).bind();
    }

    ActivateManager.ActivateFuture fetchActivateInfo(int simIndex) {
        return new GetInfoTask(this, simIndex).bind();
    }
}
