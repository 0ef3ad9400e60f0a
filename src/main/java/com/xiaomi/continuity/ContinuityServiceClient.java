package com.xiaomi.continuity;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.continuity.channel.ChannelManager;
import com.xiaomi.continuity.netbus.utils.Log;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import connector.ServiceConnector;

/**
 *  Used to access Mi Connect Service by other applications.
 */
public class ContinuityServiceClient {

    /**
     * One instance per process. The context from the first getInstance call decides which
     * application context is kept; later contexts are ignored.
     */
    private static volatile ContinuityServiceClient instance;
    private final Context context;
    private final ServiceConnector connector;
    /**
     * Copy-on-write lets listeners be added or removed while a dispatch loop runs; each loop
     * iterates over a snapshot.
     */
    private final CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Guarded by synchronizing on this list. Each name appears at most once, so one releaseService
     * call removes it.
     */
    private final ArrayList<String> activeServices = new ArrayList<>();

    private ContinuityServiceClient(Context context) {
        // Keeping only the application context means the singleton never holds on to the caller's
        // Activity or Service.
        this.context = context.getApplicationContext();
        this.connector = new ServiceManagerConnector(this.context);

        // Subscribe internal connection status updates and dispatch them to all registered listeners
        this.connector.setListener(new ServiceConnector.ConnectorListener() {
            @Override
            public void onServiceConnected(IInterface service) {
                notifyConnected((IContinuityServiceManager) service);
            }

            @Override
            public void onServiceDisconnected(IInterface service) {
                notifyDisconnected((IContinuityServiceManager) service);
            }

            @Override
            public void onBinderDied() {
                // Called when the binder has died, possibly due to service crashing or disconnection
                Log.i("ContinuityServiceManager", "onBinderDied.");
                for (ConnectionListener listener : listeners) {
                    listener.onBinderDied();  // Notify all listeners of the binder death
                }
            }

            public void notifyDisconnected(IContinuityServiceManager serviceManager) {
                for (ConnectionListener listener : listeners) {
                    listener.onServiceDisconnected(ContinuityServiceClient.this);
                }
            }

            public void notifyConnected(IContinuityServiceManager serviceManager) {
                for (ConnectionListener listener : listeners) {
                    listener.onServiceConnected(ContinuityServiceClient.this);
                }
            }
        });
    }


    /**
     * Returns the singleton instance of ContinuityServiceClient.
     *
     * @param context context
     * @return returns the singleton instance of ContinuityServiceClient
     */
    public static synchronized ContinuityServiceClient getInstance(Context context) {
        if (instance == null) {
            instance = new ContinuityServiceClient(context);
        }
        return instance;
    }

    private static IBinder getServiceBinder(String name, IContinuityServiceManager serviceManager) throws RemoteException {
        return serviceManager.getService(name);
    }

    /**
     * Add Listener.
     *
     * @param listener listener
     */
    public void addListener(ConnectionListener listener) {
        // Rejecting null here keeps the dispatch loops from calling into a null entry.
        Objects.requireNonNull(listener);
        listeners.add(listener);
    }

    /**
     * Gets a service.
     *
     * @param serviceName Name of the service
     * @return the service binder, or null if it could not be obtained
     */
    public IBinder getService(String serviceName) {
        IBinder remoteService = null;
        int i = 0;
        // Attempt to establish a connection with the service with retry logic (up to 3 attempts)
        while (i < 3) {
            try {
                // Try to get the service synchronously, with a 1-second timeout
                remoteService = connector.postForResult(ServiceClient -> getServiceBinder(serviceName, (IContinuityServiceManager) ServiceClient))
                        .get(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();  // Handle any exception that occurs during service connection
            }

            // If service was successfully obtained, add it to the activeServices list
            if (remoteService != null) {
                synchronized (activeServices) {
                    if (!activeServices.contains(serviceName)) {
                        activeServices.add(serviceName);  // Keep track of active services
                    }
                }
                break;  // Exit the retry loop if service is successfully obtained
            }
            i++;  // Increment retry counter if service is null
        }
        return remoteService;  // Return the service binder or null if connection failed
    }

    /**
     * 判断封装的feature 是否生效
     */
    public boolean isFeatureSupported(String feature) {
        Objects.requireNonNull(feature);
        // Without an API feature string every feature is reported as unsupported.
        String apiFeature = ChannelManager.getInstance(context).getApiFeature();
        if (TextUtils.isEmpty(apiFeature)) {
            return false;
        }
        return FeatureSet.hasFeature(apiFeature, feature);
    }

    /**
     * Remove Listener.
     *
     * @param listener listener
     */
    public void removeListener(ConnectionListener listener) {
        // Removing a listener that was never added has no effect.
        listeners.remove(listener);
    }

    /**
     * Release service binder.
     *
     * @param serviceName Name of the service
     */
    public void releaseService(String serviceName) {
        synchronized (activeServices) {
            // Remove the provided serviceName from the list of active services if it exists.
            if (activeServices.contains(serviceName)) {
                // Unknown names are ignored, but the unbind check below still runs. Releasing any
                // name while the list is empty therefore unbinds.
                activeServices.remove(serviceName);
            }

            // If there are no active services left OR the only service remaining is universal_feature_manager_service,
            // then disconnect the connector and clear the active services list.
            if (activeServices.isEmpty() ||
                    (activeServices.size() == 1 && activeServices.contains("universal_feature_manager_service"))) {
                activeServices.clear();  // Clear the list of active services.
                connector.unbind();  // Unbind from the service connector.
            }
        }
    }
}
