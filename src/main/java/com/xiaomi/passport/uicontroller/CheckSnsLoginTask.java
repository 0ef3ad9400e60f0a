package com.xiaomi.passport.uicontroller;

import com.xiaomi.fido2sdk.utils.SimpleFutureTask;

import java.util.concurrent.Callable;

/**
 * The app's SimpleFutureTask under the name these callers use: once done, and unless cancelled, it hands
 * itself to the completion callback on the main thread, which reads the outcome with get().
 */
public class CheckSnsLoginTask<T> extends SimpleFutureTask<T> {

    public interface CompletionCallback<T> {
        void call(CheckSnsLoginTask<T> task);
    }

    public CheckSnsLoginTask(Callable<T> callable, final CompletionCallback<T> completionCallback) {
        super(callable, completionCallback == null ? null
                : future -> completionCallback.call((CheckSnsLoginTask<T>) future));
    }
}
