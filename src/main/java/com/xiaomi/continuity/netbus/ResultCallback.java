package com.xiaomi.continuity.netbus;

/**
 * Callback notified of the result of an asynchronous operation, either success or failure.
 */
public interface ResultCallback {
    /**
     * When bridged through NetBusClient, receives whatever the PendingResult was completed with.
     */
    void onSuccess(Object data);

    void onError(int errorCode, String errorMessage);
}
