package com.xiaomi.continuity;

/**
 *  Listener for service connections.
 */
public interface ConnectionListener {

    /**
     *  Called when the Mi Connect Service is  connected.
     * @param continuityServiceManager the client whose connection was established.
     */
    default void onServiceConnected(ContinuityServiceClient continuityServiceManager) {}

    /**
     *Called when the Mi Connect Service is  disconnected.
     * @param continuityServiceManager the client whose connection was lost.
     */
    default void onServiceDisconnected(ContinuityServiceClient continuityServiceManager) {}

    /**
     *  Callback for service exceptions.
     */
    void onBinderDied();
}
