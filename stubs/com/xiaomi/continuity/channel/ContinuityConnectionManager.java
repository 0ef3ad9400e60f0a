/* Stand-in for the phone maker's continuity SDK (outside code): no other device is ever found, a channel never opens. */
package com.xiaomi.continuity.channel;

import android.content.Context;

import com.xiaomi.continuity.ConnectionListener;
import com.xiaomi.continuity.netbus.PendingResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ContinuityConnectionManager {
    private static ContinuityConnectionManager instance;
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized ContinuityConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ContinuityConnectionManager();
        }
        return instance;
    }

    public void addServiceListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeServiceListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    /** The service is not present, so it offers no API feature. */
    public String getApiFeature() {
        return "";
    }

    public static void handlePendingResult(ContinuityConnectionManager manager, PendingResult pendingResult,
                                           PendingCallback callback, String key) {
    }
}
