/*
 * Runs a Callable on one cached thread pool shared by every instance, then hands the finished task
 * to its callback on the main thread, where the callback can call get() to read the result or the
 * exception. To start the work, build the task and call submit(). A task that is cancelled never
 * reaches its callback: cancel() clears it, and done() posts nothing.
 */
package com.xiaomi.fido2sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class SimpleFutureTask<V> extends FutureTask<V> {
    private static final ExecutorService sExecutorService = Executors.newCachedThreadPool();
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private Callback<V> mCallback;

    public interface Callback<V> {
        void run(SimpleFutureTask<V> future);
    }

    public SimpleFutureTask(Callable<V> callable, Callback<V> callback) {
        super(callable);
        mCallback = callback;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // The callback is dropped before cancelling so that a callback already posted to the main
        // thread finds null and does nothing.
        mCallback = null;
        return super.cancel(mayInterruptIfRunning);
    }

    @Override
    protected void done() {
        super.done();
        if (isCancelled()) {
            return;
        }

        // Deliver the result on the main thread.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.run(SimpleFutureTask.this);
                }
            }
        });
    }

    public void submit() {
        sExecutorService.submit(this);
    }
}
