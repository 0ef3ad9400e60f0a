/*
 * Client-side entry point that binds to the NetBus service and forwards registration and discovery
 * requests to it over Binder. Each public request checks its arguments, creates a PendingResult
 * and wraps it in a ResultReceiver. It then passes a call lambda and a failure lambda to
 * ServiceConnector, so the caller gets the PendingResult at once. That result is completed later,
 * either by the service's reply or by reportError. The single instance also keeps state guarded by
 * its own monitor: a cached service version, a map from error code to message fetched at
 * construction, and weakly held death listeners notified when the service binder dies.
 */
package com.xiaomi.continuity.netbus;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;

import com.xiaomi.continuity.ContinuityServiceClient;
import com.xiaomi.continuity.FeatureSet;
import com.xiaomi.continuity.netbus.utils.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * {@link NetBusManager} allows developers to discover remote devices
 * and receive data from remote devices.
 */
public final class NetBusManager {
    private static final String TAG = "NetBusManager";

    /**
     * Created lazily and reached only through the synchronized getInstance.
     */
    private static NetBusManager instance;
    /**
     * Created once and passed as the first argument of every registration and discovery call, so
     * all calls from this manager carry the same token.
     */
    private final IBinder clientBinder;
    private final Context appContext;
    private final String packageName;
    private final ServiceConnector<INetBusService> serviceConnector;
    /**
     * Holds WeakReference entries to DeathListener. Entries whose referent has been collected are
     * skipped when notifying, but not removed.
     */
    private final List deathListeners;
    /**
     * Null until the first successful version reply; written and read under the instance lock.
     */
    private VersionInfo serviceVersion;
    /**
     * Maps error code to message and stays null until a fetch succeeds. errMsgFetching marks a
     * request in flight, so only one fetch is issued at a time.
     */
    private Map errMsgMaps;
    private boolean errMsgFetching = false;

    private NetBusManager(Context context) {
        deathListeners = new ArrayList();
        appContext = context.getApplicationContext();
        Intent intent = new Intent();
        String servicePackageName = BuildInfo.getServicePackageName();
        intent.setClassName(
                servicePackageName,
                "com.xiaomi.continuity.netbus.service.NetBusService");
        // notifyBinderDied is handed in as the death callback, so a service death reaches the
        // registered death listeners through this connector.
        serviceConnector =
                new ServiceConnector<>(context, intent, TAG,
                        INetBusService.Stub::asInterface, this::notifyBinderDied);
        clientBinder = new Binder();
        packageName = appContext.getPackageName();
        Log.i(TAG, String.format("sdk versionCode:%s, versionName:%s, isTestEnv:%s",
                BuildInfo.getVersionCode(appContext),
                BuildInfo.getVersionName(),
                BuildInfo.isDebugPackage(context)));
        // Starts the error-message fetch during construction, before any request is made.
        ensureErrMsgMaps();
    }

    /**
     * Returns the shared NetBusManager instance.
     *
     * @param context The application context.
     * @return The NetBusManager instance.
     */
    public static synchronized NetBusManager getInstance(Context context) {
        Objects.requireNonNull(context);
        if (instance == null) {
            // Keeps the application context, so the manager holds no Activity. The context passed
            // on later calls is ignored once the instance exists.
            instance = new NetBusManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Register a listener for discovering remote devices.
     *
     * @param serviceId The serviceId you defined.
     * @param listener  The listener for receiving device state change and data.
     * @return The result of this call.
     */
    public PendingResult registerDiscoveryListener(
            String serviceId, DeviceEventListener listener) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(listener);
        Log.i(TAG, "registerDiscoveryListener serviceId:%s, listener:%s", serviceId, listener);
        PendingResult pendingResult = new PendingResult();
        ResultReceiver receiver = createResultReceiver(pendingResult);
        // Uses the V2 registration when the platform reports device.DEVICE_INFO_V2, otherwise the
        // original call. Both paths wrap the listener in the same proxy type. The feature check
        // runs on every call rather than once.
        if (supportsDeviceInfoV2()) {
            serviceConnector.executeWithService(
                    service -> registerDiscoveryListenerV2Call(
                            serviceId, listener, receiver, service),
                    e -> onRegisterDiscoveryListenerV2Failed(pendingResult, e));
        } else {
            serviceConnector.executeWithService(
                    service -> registerDiscoveryListenerCall(
                            serviceId, listener, receiver, service),
                    e -> onRegisterDiscoveryListenerFailed(pendingResult, e));
        }
        return pendingResult;
    }

    private void registerDiscoveryListenerV2Call(String serviceId,
                                                 DeviceEventListener listener, ResultReceiver receiver,
                                                 INetBusService service) throws RemoteException {
        // A new proxy is created per registration, so registering the same listener twice gives
        // the service two distinct Binder objects.
        service.registerDiscoveryListenerV2(clientBinder, serviceId,
                new DiscoveryListenerProxy(listener), receiver);
    }

    private void onRegisterDiscoveryListenerV2Failed(PendingResult pendingResult,
                                                     Exception e) {
        reportError(e, pendingResult);
    }

    private void registerDiscoveryListenerCall(String serviceId,
                                               DeviceEventListener listener, ResultReceiver receiver,
                                               INetBusService service) throws RemoteException {
        service.registerDiscoveryListener(clientBinder, serviceId,
                new DiscoveryListenerProxy(listener), receiver);
    }

    private void onRegisterDiscoveryListenerFailed(PendingResult pendingResult, Exception e) {
        reportError(e, pendingResult);
    }

    /**
     * Registers a service with the given id.
     *
     * @param serviceId The serviceId you defined.
     * @return The result of this call.
     */
    public PendingResult registerService(String serviceId) {
        Objects.requireNonNull(serviceId);
        Log.i(TAG, "registerService %s", serviceId);
        PendingResult pendingResult = new PendingResult();
        ResultReceiver receiver = createResultReceiver(pendingResult);
        serviceConnector.executeWithService(
                service -> registerServiceCall(serviceId, receiver, service),
                e -> onRegisterServiceFailed(pendingResult, e));
        return pendingResult;
    }

    private void registerServiceCall(String serviceId, ResultReceiver receiver,
                                     INetBusService service) throws RemoteException {
        service.RegisterService(clientBinder, serviceId,
                packageName, receiver);
    }

    private void onRegisterServiceFailed(PendingResult pendingResult, Exception e) {
        reportError(e, pendingResult);
    }

    /**
     * Start discovery remote device.
     *
     * @param serviceId The serviceId you defined.
     * @param options   The discovery options.
     * @return The result of this call.
     */
    public PendingResult startDiscovery(String serviceId,
                                        StartDiscoveryOptions options) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(options);
        Log.i(TAG, "startDiscovery serviceId:%s, options:%s, version:%s",
                serviceId, options, BuildInfo.getVersionName());
        PendingResult pendingResult = new PendingResult();
        ResultReceiver receiver = createResultReceiver(pendingResult);
        serviceConnector.executeWithService(
                service -> startDiscoveryCall(serviceId, options, receiver, service),
                e -> onStartDiscoveryFailed(pendingResult, e));
        return pendingResult;
    }

    private void startDiscoveryCall(String serviceId, StartDiscoveryOptions options,
                                    ResultReceiver receiver, INetBusService service)
            throws RemoteException {
        service.startDiscovery(clientBinder, serviceId,
                packageName, options, receiver);
    }

    private void onStartDiscoveryFailed(PendingResult pendingResult, Exception e) {
        reportError(e, pendingResult);
    }

    /**
     * Stop discovery remote device.
     *
     * @param serviceId The serviceId you defined.
     * @param options   The discovery options.
     * @return The result of this call.
     */
    public PendingResult stopDiscovery(String serviceId,
                                       StopDiscoveryOptions options) {
        Objects.requireNonNull(serviceId);
        Objects.requireNonNull(options);
        Log.i(TAG, "stopDiscovery serviceId:%s, options:%s", serviceId, options);
        PendingResult pendingResult = new PendingResult();
        ResultReceiver receiver = createResultReceiver(pendingResult);
        serviceConnector.executeWithService(
                service -> stopDiscoveryCall(serviceId, options, receiver, service),
                e -> onStopDiscoveryFailed(pendingResult, e));
        return pendingResult;
    }

    private void stopDiscoveryCall(String serviceId, StopDiscoveryOptions options,
                                   ResultReceiver receiver, INetBusService service)
            throws RemoteException {
        service.stopDiscovery(clientBinder, serviceId, options, receiver);
    }

    private void onStopDiscoveryFailed(PendingResult pendingResult, Exception e) {
        reportError(e, pendingResult);
    }

    /**
     * Connection or remote failures complete the PendingResult with code -1 and the exception
     * message, which may be null. Errors reported by the service instead arrive with the service's
     * own code through the ResultReceiver.
     */
    private void reportError(Exception e, PendingResult pendingResult) {
        Log.e(TAG, e.getMessage(), e);
        pendingResult.setError(-1, e.getMessage());
    }

    private ResultReceiver createResultReceiver(
            PendingResult pendingResult) {
        // name of the public API method that requested this receiver, for logging
        String mName = new Throwable().getStackTrace()[1].getMethodName();
        // mName comes from stack frame 1, the direct caller (frame 0 is this method), so a
        // receiver made in registerService logs as registerService. A null Handler makes
        // onReceiveResult run on the thread that delivers the result.
        return new ResultReceiver(null) {
            @Override
            public void onReceiveResult(int code,
                                        Bundle retData) {
                // Sets this class's loader first so that getParcelable can unmarshal the library's
                // own Parcelable types stored under data.
                retData.setClassLoader(this.getClass().getClassLoader());
                Log.i(TAG, "%s result code:%s, message:%s, data:%s", mName,
                        code, retData.getString("message"), retData.getParcelable("data"));
                // Code 0 is success, and the data parcelable, possibly null, becomes the result.
                // Any other code becomes an error carrying the service's message.
                if (code == 0) {
                    pendingResult.setResult(retData.getParcelable("data"));
                } else {
                    pendingResult.setError(code, retData.getString("message"));
                    // Logs SDK and service versions next to the failure, but only when Log.isDebug
                    // is true.
                    logVersionInfo();
                }
            }
        };
    }

    /**
     * Reads the cached version under the lock and logs it. On a miss it asks the service and
     * caches the reply, so later errors log without another round trip. Until that first reply
     * arrives, each error issues its own request.
     */
    private void logVersionInfo() {
        if (!Log.isDebug()) {
            return;
        }
        Log.i(TAG, "sdk versionCode:%s, versionName:%s", BuildInfo.getVersionCode(appContext),
                BuildInfo.getVersionName());
        VersionInfo ver;
        synchronized (this) {
            ver = serviceVersion;
        }
        if (ver != null) {
            Log.i(TAG, String.format("service versionCode:%s, versionName:%s",
                    ver.getVersionCode(), ver.getVersionName()));
            return;
        }
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            public void onReceiveResult(int code, Bundle retData) {
                int vc = retData.getInt("versionCode");
                String vn = retData.getString("versionName");
                Log.i(TAG, String.format("service versionCode:%s, versionName:%s", vc, vn));
                synchronized (NetBusManager.this) {
                    // A missing versionName is stored as an empty string, so the cached
                    // VersionInfo never holds null for it.
                    serviceVersion = new VersionInfo(vc, vn != null ? vn : "");
                }
            }
        };
        serviceConnector.executeWithService(
                service -> requestVersion(receiver, service),
                e -> onVersionFailed(e));
    }

    private static void requestVersion(ResultReceiver receiver,
                                       INetBusService service) throws RemoteException {
        service.getVersion(receiver);
    }

    /**
     * Failures are ignored: serviceVersion stays null, and the next error in debug mode asks
     * again.
     */
    private static void onVersionFailed(Exception e) { }

    /**
     * Holds the same lock that guards serviceVersion and the error map. It iterates a copy, so a
     * listener that changes deathListeners while being notified cannot disturb the loop.
     */
    private synchronized void notifyBinderDied() {
        List copy =
                new ArrayList(deathListeners);
        Iterator itr = copy.iterator();
        while (itr.hasNext()) {
            WeakReference weakRef = (WeakReference) itr.next();
            // Null entries and collected referents are skipped without being removed.
            if (weakRef != null) {
                DeathListener listener = (DeathListener) weakRef.get();
                if (listener != null) {
                    listener.binderDied();
                }
            }
        }
    }

    /**
     * Returns early when the map exists or a fetch is in flight. Otherwise it sets the flag and
     * starts the fetch while still holding the lock, so two threads cannot both start one.
     */
    private void ensureErrMsgMaps() {
        synchronized (this) {
            if (errMsgMaps != null) {
                return;
            }
            if (errMsgFetching) {
                return;
            }
            errMsgFetching = true;
            fetchErrMsgMaps();
        }
    }

    /**
     * Every outcome clears errMsgFetching: a non-zero reply code, a successful reply and a
     * connector failure. After a failure, a later ensureErrMsgMaps call can therefore fetch again.
     */
    private void fetchErrMsgMaps() {
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            public void onReceiveResult(int code, Bundle retData) {
                if (code != 0) {
                    synchronized (NetBusManager.this) {
                        errMsgFetching = false;
                    }
                    return;
                }
                synchronized (NetBusManager.this) {
                    errMsgFetching = false;
                    // Bundle keys are error codes written as decimal strings and the values are
                    // their messages, so key "5" is stored under Integer 5. A key that is not a
                    // decimal integer makes Integer.valueOf throw NumberFormatException. The map
                    // is built inside the lock, so code taking the same monitor never sees it half
                    // filled.
                    errMsgMaps = new HashMap(retData.size());
                    for (String key : retData.keySet()) {
                        errMsgMaps.put(Integer.valueOf(key), retData.getString(key));
                    }
                }
            }
        };
        serviceConnector.executeWithService(
                service -> requestErrMsgMaps(receiver, service),
                e -> {
                    synchronized (NetBusManager.this) {
                        errMsgFetching = false;
                    }
                    onErrMsgMapsFailed(e);
                });
    }

    private static void requestErrMsgMaps(ResultReceiver receiver,
                                          INetBusService service) throws RemoteException {
        service.getErrMsgMaps(receiver);
    }

    private static void onErrMsgMapsFailed(Exception e) { }

    /**
     * Asks ContinuityServiceClient on every call; nothing is cached here.
     */
    private boolean supportsDeviceInfoV2() {
        ContinuityServiceClient client = ContinuityServiceClient.getInstance(appContext);
        return client.isFeatureSupported(
                "device.DEVICE_INFO_V2");
    }

    /**
     * Forwards discovery callbacks from the service to a {@link DeviceEventListener}.
     */
    public static class DiscoveryListenerProxy
            extends IDiscoveryListener.Stub {

        /**
         * Each incoming callback is logged on the calling thread and then passed as a Runnable to
         * listener.execute, instead of calling the listener method directly.
         */
        final DeviceEventListener listener;

        /**
         * Constructs a new {@code DiscoveryListenerProxy} instance
         * with an implementation of the interfaces defined in {@code DeviceEventListener}.
         *
         * @param listener The implementation of interfaces defined in {@code DeviceEventListener}.
         */
        public DiscoveryListenerProxy(DeviceEventListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean hasFeature(String name) {
            // A null name counts as unsupported; otherwise support means membership in
            // FeatureSet.getSupportedFeatures.
            if (name == null) {
                return false;
            }
            return FeatureSet.getSupportedFeatures().contains(name);
        }

        @Override
        public void onDeviceFound(String serviceId, DeviceInfo info) {
            Log.i(TAG, "IDiscoveryListener.onDeviceFound serviceId:%s, info:%s", serviceId, info);
            this.listener.execute(() -> notifyDeviceFound(serviceId, info));
        }

        private void notifyDeviceFound(String serviceId, DeviceInfo info) {
            this.listener.onDeviceFound(serviceId, info);
        }

        @Override
        public void onDeviceFoundV2(String serviceId, DeviceInfoV2 info) {
            Log.i(TAG, "IDiscoveryListener.onDeviceFoundV2 serviceId:%s, info:%s", serviceId, info);
            // V1 callbacks map to the listener's onX methods and V2 callbacks to its handleX
            // methods; for example, onDeviceFoundV2 ends in handleDeviceFound.
            this.listener.execute(() -> notifyDeviceFoundV2(serviceId, info));
        }

        private void notifyDeviceFoundV2(String serviceId, DeviceInfoV2 info) {
            this.listener.handleDeviceFound(serviceId, info);
        }

        @Override
        public void onDeviceInfoChanged(String serviceId, int changeMask, DeviceInfo info) {
            Log.i(TAG, "IDiscoveryListener.onDeviceInfoChanged serviceId:%s, changeMask:%s, info:%s",
                    serviceId, changeMask, info);
            this.listener.execute(() ->
                    notifyDeviceInfoChanged(serviceId, changeMask, info));
        }

        private void notifyDeviceInfoChanged(String serviceId, int changeMask, DeviceInfo info) {
            this.listener.onDeviceInfoChanged(serviceId, changeMask, info);
        }

        @Override
        public void onDeviceInfoChangedV2(String serviceId, int changeMask, DeviceInfoV2 info) {
            Log.i(TAG, "IDiscoveryListener.onDeviceInfoChangedV2 "
                            + "serviceId:%s, changeMask:%s, info:%s",
                    serviceId, changeMask, info);
            this.listener.execute(() ->
                    notifyDeviceInfoChangedV2(serviceId, changeMask, info));
        }

        private void notifyDeviceInfoChangedV2(
                String serviceId, int changeMask, DeviceInfoV2 info) {
            this.listener.handleDeviceInfoChanged(serviceId, changeMask, info);
        }


        @Override
        public void onDeviceLost(String serviceId, DeviceInfo deviceInfo) {
            Log.i(TAG, "IDiscoveryListener.onDeviceLost serviceId:%s, info:%s", serviceId, deviceInfo);
            this.listener.execute(() -> notifyDeviceLost(serviceId, deviceInfo));
        }

        private void notifyDeviceLost(String serviceId, DeviceInfo deviceInfo) {
            this.listener.onDeviceLost(serviceId, deviceInfo);
        }
        @Override
        public void onDeviceLostV2(String serviceId, DeviceInfoV2 deviceInfo) {
            Log.i(TAG, "IDiscoveryListener.onDeviceLostV2 serviceId:%s, info:%s", serviceId, deviceInfo);
            this.listener.execute(() -> notifyDeviceLostV2(serviceId, deviceInfo));
        }

        private void notifyDeviceLostV2(String serviceId, DeviceInfoV2 deviceInfo) {
            this.listener.handleDeviceLost(serviceId, deviceInfo);
        }
        @Override
        public void onDevicePositionChanged(
                String serviceId, String deviceId, DevicePositionInfo info) {
            Log.i(TAG, "IDiscoveryListener.onDevicePositionChanged "
                    + "serviceId:%s, deviceId:%s, info: %s", serviceId, deviceId, info.toString());
            this.listener.execute(() -> notifyDevicePositionChanged(serviceId, deviceId, info));
        }

        private void notifyDevicePositionChanged(
                String serviceId, String deviceId, DevicePositionInfo info) {
            this.listener.onDevicePositionChanged(serviceId, deviceId, info);
        }

        @Override
        public void onReceiveData(String serviceId, String deviceId, DiscoveryData data) {
            // Lengths are logged instead of contents. -1 marks a null data or extendData array,
            // which keeps it apart from an empty array of length 0.
            Log.i(TAG, "IDiscoveryListener.onReceiveData serviceId:%s, deviceId:%s, mediumType:%s, "
                            + "data.len:%s, extendData.len:%s", serviceId, deviceId, data.getMediumType(),
                    data.getData() != null ? data.getData().length : -1,
                    data.getExtendData() != null ? data.getExtendData().length : -1);
            this.listener.execute(() -> notifyReceiveData(serviceId, deviceId, data));
        }

        private void notifyReceiveData(String serviceId, String deviceId, DiscoveryData data) {
            this.listener.onReceiveData(serviceId, deviceId, data);
        }
    }
}
