/*
 * Stand-in for the Google Sign-In SDK (play-services-auth; a sign-in service, not rebuilt): class
 * com.google.android.gms.tasks.Task, here always already finished with a result or a failure.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T mResult;
    private final Exception mException;

    public Task(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (type.isInstance(mException)) {
            throw type.cast(mException);
        }
        if (mException != null) {
            throw new IllegalStateException(mException);
        }
        return mResult;
    }
}
