package com.xiaomi.passport.uicontroller;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A background call that, once done (also when it failed or was cancelled), hands itself to its
 * completion callback on the main thread; the callback reads the outcome with get().
 */
public class CheckSnsLoginTask<T> extends FutureTask<T> {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public interface CompletionCallback<T> {
        void call(CheckSnsLoginTask<T> task);
    }

    private final CompletionCallback<T> completionCallback;

    public CheckSnsLoginTask(Callable<T> callable, CompletionCallback<T> completionCallback) {
        super(callable);
        this.completionCallback = completionCallback;
    }

    @Override
    protected void done() {
        if (completionCallback == null) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                completionCallback.call(CheckSnsLoginTask.this);
            }
        });
    }
}
