package com.xiaomi.continuity;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.xiaomi.continuity.netbus.utils.Log;

import java.util.Objects;

/**
 * The base class of service, which can receive a notification message from ContinuitySdk.
 * <p>
 * Note: Notifications are delivered on the main thread, so you need to offload the work to other threads.
 * Do not perform time-consuming operations in this service.
 * </p>
 * <p>
 * Example Usage:
 * </p>
 * <p>
 * {@code
 * // 1. Create a service that inherits from ContinuityListenerService
 * public class MyService extends ContinuityListenerService {
 *     @Override
 *     public void onNotify(Intent intent) {
 *         // 3. Receive notify intent in the onNotify function
 *         // You can offload time-consuming work to a thread
 *     }
 * }
 *
 * // 2. Add the following content in the AndroidManifest.xml file
 *     <service
 *         android:name=".MyService">
 *         <intent-filter>
 * <action android:name="com.xiaomi.continuity.action.STATIC_CONFIG_ACTION"/>
 * </intent-filter>
 * </service>
 * }
 * </p>
 */
public abstract class ContinuityListenerService extends Service {
    private static final String TAG = "ContinuityListenerService";
    /**
     * This binder is returned from onBind. Its onNotify runs on a binder thread, so it only hands
     * the intent over to the main thread.
     */
    private final IStaticConfigService.Stub mRemote = new IStaticConfigService.Stub() {

        final Handler handler = new Handler(Looper.getMainLooper());

        private void deliverNotify(Intent intent) {
            ContinuityListenerService.this.onNotify(intent);
        }

        @Override
        public void onNotify(Intent intent) {
            Log.i(TAG, "onNotify:" + intent);
            // This sets the class loader used when the extras are unparcelled later. With it,
            // Parcelable classes defined by the app can be resolved from the intent.
            intent.setExtrasClassLoader(getClassLoader());
            // Posting lets the binder call return at once. The subclass onNotify then runs later
            // on the main looper, in the order the intents arrived.
            handler.post(() -> deliverNotify(intent));
        }
    };

    @Override
    public final IBinder onBind(Intent intent) {
        // Only the static config action gets the binder; any other action gets null. onBind is
        // final, so subclasses cannot change this check.
        if (Objects.equals(intent.getAction(), "com.xiaomi.continuity.action.STATIC_CONFIG_ACTION")) {
            return mRemote;
        }
        Log.w(TAG, "Tried to bind to wrong intent (should be com.xiaomi.continuity.action.STATIC_CONFIG_ACTION): " + intent);
        return null;
    }

    /**
     * Implement this API to receive messages for your service,
     * or a notification from the ContinuitySdk.
     * The API is called on the main thread.
     *
     * @param intent Original intent that was sent by the ContinuitySdk.
     */
    public void onNotify(Intent intent) {
    }
}
