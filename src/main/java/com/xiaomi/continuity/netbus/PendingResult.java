/*
 * One-shot asynchronous result. A producer completes it once with setResult or setError, and a
 * consumer attaches callbacks. Whichever happens second triggers delivery, so ordering between the
 * two sides does not matter. The first completion wins and later ones are ignored. Every public
 * method is synchronized, so state changes and dispatch decisions happen under this object's
 * monitor.
 */
package com.xiaomi.continuity.netbus;

import java.util.Objects;
import java.util.concurrent.Executor;

public final class PendingResult<T> {
    private ErrorCallback errorCallback;
    private String errorMessage;
    private int errorCode;
    private SuccessCallback<T> successCallback;
    private boolean done;
    private boolean succeeded;
    private boolean waiting;
    private T result;
    /**
     * The default runs callbacks inline, which means they execute while this object's monitor is
     * held.
     */
    private Executor executor = Runnable::run;

    public interface ErrorCallback {
        void onError(int errorCode, String errorMessage);
    }

    public interface SuccessCallback<T> {
        void onSuccess(T result);
    }

    /**
     * Called on completion; delivers only to a callback for the matching outcome that is already
     * attached. Otherwise, the later setSuccessCallback or setErrorCallback call does the
     * delivery.
     */
    private void dispatchIfReady() {
        if (done) {
            if (waiting) {
                synchronized (this) {
                    notifyAll();
                }
            }

            if (succeeded && successCallback != null) {
                // Captured into a local, so an asynchronous executor delivers to the callback
                // present at dispatch even if it is replaced before the task runs.
                SuccessCallback<T> callback = successCallback;
                executor.execute(() -> deliverSuccess(callback));

            } else if (!succeeded && errorCallback != null) {
                ErrorCallback callback = errorCallback;
                executor.execute(() -> deliverError(callback));
            }
        }
    }

    /**
     * Runs on each error-callback attachment, so attaching twice after failure delivers to both
     * callbacks.
     */
    private void dispatchError() {
        if (done && !succeeded) {
            if (waiting) {
                synchronized (this) {
                    notifyAll();
                }
            }
            if (errorCallback != null) {
                ErrorCallback callback = errorCallback;
                executor.execute(() -> deliverFailure(callback));
            }
        }
    }

    /**
     * Runs on each success-callback attachment. For example, after setResult(x), attaching a then
     * b delivers x to a and then to b.
     */
    private void dispatchSuccess() {
        if (done && succeeded) {
            if (waiting) {
                synchronized (this) {
                    notifyAll();
                }
            }

            if (successCallback != null) {
                SuccessCallback<T> callback = successCallback;
                executor.execute(() -> deliverResult(callback));
            }
        }
    }

    private void deliverError(ErrorCallback errorCallback) {
        errorCallback.onError(errorCode, errorMessage);
    }

    private void deliverSuccess(SuccessCallback<T> successCallback) {
        successCallback.onSuccess(result);
    }

    private void deliverResult(SuccessCallback<T> r) {
        r.onSuccess(result);
    }

    private void deliverFailure(ErrorCallback e) {
        e.onError(errorCode, errorMessage);
    }

    /**
     * Ignored once done, so setError after setResult, or a second setError, changes nothing;
     * succeeded stays false.
     */
    public synchronized void setError(int errorCode, String errorMessage) {
        if (done) {
            return;
        }
        done = true;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        dispatchIfReady();
    }

    public synchronized PendingResult<T> setErrorCallback(ErrorCallback e) {
        Objects.requireNonNull(e);
        errorCallback = e;
        dispatchError();
        return this;
    }

    /**
     * Only affects deliveries dispatched afterwards, so set it before attaching callbacks if the
     * result may already be in.
     */
    public synchronized PendingResult<T> setExecutor(Executor executor) {
        Objects.requireNonNull(executor);
        this.executor = executor;
        return this;
    }

    public synchronized PendingResult<T> setSuccessCallback(SuccessCallback<T> r) {
        Objects.requireNonNull(r);
        successCallback = r;
        dispatchSuccess();
        return this;
    }

    /**
     * A null result still counts as success; the done flag, not the value, marks completion.
     */
    public synchronized void setResult(T result) {
        if (done) {
            return;
        }
        done = true;
        this.succeeded = true;
        this.result = result;
        dispatchIfReady();
    }
}
