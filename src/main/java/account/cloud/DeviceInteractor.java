/*
 * Holds one process-wide, replaceable DeviceInteractor, starting with a built-in version whose
 * init does nothing and whose getDevice returns null. setInstance swaps in another implementation
 * and rejects null, so getInstance never returns null.
 */
package account.cloud;

import android.content.Context;

import account.risk.RiskException;

public abstract class DeviceInteractor {
    /**
     * Volatile so that a replacement set on one thread is seen by getInstance on other threads.
     */
    private static volatile DeviceInteractor instance = new DefaultDeviceInteractor();

    public static DeviceInteractor getInstance() {
        return instance;
    }

    public static void setInstance(DeviceInteractor findDeviceInteractor) {
        if (findDeviceInteractor == null) {
            throw new IllegalArgumentException("findDeviceInteractor == null");
        }
        instance = findDeviceInteractor;
    }

    public abstract void init(Context context) throws RiskException;

    public abstract StringPair getDevice(Context context);

    private static class DefaultDeviceInteractor extends DeviceInteractor {
        @Override
        public void init(Context context) {
            // empty
        }

        @Override
        public StringPair getDevice(Context context) {
            return null;
        }
    }
}
