/*
 * Reads a named persistent record through the IMTService binder and hands the result to a
 * DataHandler. The service is looked up in up to three attempts. A missing service, a remote
 * failure or result code 41 deliver null, and code 0 with a buffer delivers the unwrapped payload.
 * Any other outcome is logged and passed to handleCorrupted, which only logs.
 */
package app.storage;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import common.Logger;
import vendor.xiaomi.hardware.aidl.mtdservice.IMTService;
import vendor.xiaomi.hardware.aidl.mtdservice.MTServiceResult;

public abstract class AboveApi34Storage {

    private static final String TAG = "PersistentStorageImplAbove34";

    private static final int VT_READ_BATCH_BEGIN = 0;

    /**
     * Makes a single lookup with no retry. An absent binder yields null, and so does any exception
     * during the lookup, which is logged.
     */
    public static IMTService getStorageService() {
        IMTService res = null;
        try {
            IBinder b = ServiceManager.getService("vendor.xiaomi.hardware.aidl.mtdservice.IMTService/default");
            boolean hasBinder = b != null;
            Logger.log(TAG, "getStorageService>>>hasBinder=" + hasBinder);
            if (hasBinder) {
                res = IMTService.Stub.asInterface(b);
            }
        } catch (Exception e) {
            Logger.logError(TAG, "getStorageService>>>get binder err", e);
        }
        return res;
    }

    /**
     * Makes three attempts and sleeps 500 ms after each failed one, so a missing service blocks
     * the caller about 1.5 s. An interrupt ends the retries early and keeps the interrupt status set.
     */
    private static IMTService getStorageServiceWithRetry() {
        for (int _i = 0; _i < 3; _i ++) {
            IMTService res = getStorageService();
            if (res != null) {
                return res;
            }
            Logger.log(TAG, "retry get storage service");
            try {
                // retry if get service failed
                Thread.sleep(500);
            } catch (InterruptedException ie) {
                Logger.logException(TAG, ie);
                Thread.currentThread().interrupt();
                break;
            }
        }
        return null;
    }

    private static void handleCorrupted(Context ctx) {
        Logger.log(TAG, "onStorageCorrupted");
    }

    public static void readData(Context ctx, String name, PersistentStorage.DataHandler dataHandler) {
        MTServiceResult serviceResult = null;
        try {
            IMTService mtService = getStorageServiceWithRetry();
            if (mtService != null) {
                // A RemoteException here leaves serviceResult null, so it is handled the same way
                // as a missing service.
                serviceResult = mtService.persist_read(VT_READ_BATCH_BEGIN, name);
            }
        } catch (RemoteException e) {
            Logger.logException(TAG, e);
        }
        if (serviceResult == null) {
            try {
                dataHandler.onDataLoaded(null);
            } catch (PersistentStorage.StorageException e) {
                Logger.logError(TAG, "onHandleData err", e);
            }
            Logger.log(TAG, "persist add null ret");
            return;
        }
        // If the handler throws while taking null for code 41, the code is not 0 either, so the
        // read ends in the corrupted path.
        if (41 == serviceResult.a) {
            try {
                dataHandler.onDataLoaded(null);
                return;
            } catch (PersistentStorage.StorageException e) {
                Logger.logException(TAG, e);
            }
        }

        if (serviceResult.a == 0) {
            byte[] buf = serviceResult.b;
            if (buf != null) {
                try {
                    // A header or consistency failure in unwrap, or a handler exception, falls
                    // through to the corrupted path rather than delivering null.
                    dataHandler.onDataLoaded(DataUnwrapper.unwrap(buf));
                    return;
                } catch (DataUnwrapper.UnwrapException e) {
                    Logger.logException(TAG, e);
                } catch (PersistentStorage.StorageException e) {
                    Logger.logException(TAG, e);
                }
            }
        }

        Logger.log(TAG, "code=" + serviceResult.a + ", buf=" + serviceResult.b);
        handleCorrupted(ctx);
    }
}
