package com.xiaomi.continuity.netbus;

/**
 * Callback notified of the result of an asynchronous operation, either success or failure.
 */
public interface ResultCallback<T> {
    /**
     * When bridged through NetBusClient, receives whatever the PendingResult was completed with.
     */
    void onSuccess(T data);

    void onError(int errorCode, String errorMessage);
}
