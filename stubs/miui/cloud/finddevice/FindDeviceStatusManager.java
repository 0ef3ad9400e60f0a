/*
 * Stand-in for the maker's system API miui.cloud.finddevice.FindDeviceStatusManager (not served).
 * The real one talks to the phone's Find Device service and its server; this machine has neither,
 * so the stand-in keeps the find-device state of this phone in the app's own preferences: it
 * starts switched off and unlocked, close() switches it off and unlock() lifts a lock. While it is
 * on, it names the account it was switched on for (its session user id) and the device's display id.
 */
package miui.cloud.finddevice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

public class FindDeviceStatusManager {
    static final String PREFS = "find_device_status";
    static final String KEY_OPEN = "open";
    static final String KEY_LOCKED = "locked";
    static final String KEY_DEBT_LOCKED = "debt_locked";
    static final String KEY_SESSION_USER_ID = "session_user_id";
    static final String KEY_DISPLAY_ID = "display_id";

    /** A failed request; errno tells the kind, the cause may be a FindDeviceStatusManagerOperationFailedException. */
    public static class FindDeviceStatusManagerException extends Exception {
        public final int errno;

        public FindDeviceStatusManagerException(int errno, String message, Throwable cause) {
            super(message, cause);
            this.errno = errno;
        }
    }

    /** The service refused the operation with a code. */
    public static class FindDeviceStatusManagerOperationFailedException extends Exception {
        public final int code;

        public FindDeviceStatusManagerOperationFailedException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final SharedPreferences mPrefs;
    private boolean mReleased;

    private FindDeviceStatusManager(Context context) {
        mPrefs = prefs(context);
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static FindDeviceStatusManager obtain(Context context) {
        return new FindDeviceStatusManager(context);
    }

    public static boolean isDebtLocked(FindDeviceInfo info) {
        return info != null && info.isLocked && info.isDebtLocked;
    }

    private void checkNotReleased() throws RemoteException {
        if (mReleased) {
            throw new RemoteException("find device status manager released");
        }
    }

    public boolean isOpen() throws InterruptedException, RemoteException {
        checkNotReleased();
        return mPrefs.getBoolean(KEY_OPEN, false);
    }

    public FindDeviceInfo getFindDeviceInfoFromServer()
            throws RemoteException, InterruptedException, FindDeviceStatusManagerException {
        checkNotReleased();
        FindDeviceInfo info = new FindDeviceInfo();
        info.isOpen = mPrefs.getBoolean(KEY_OPEN, false);
        info.isLocked = mPrefs.getBoolean(KEY_LOCKED, false);
        info.isDebtLocked = mPrefs.getBoolean(KEY_DEBT_LOCKED, false);
        if (info.isOpen) {
            info.sessionUserId = mPrefs.getString(KEY_SESSION_USER_ID, null);
            info.displayId = mPrefs.getString(KEY_DISPLAY_ID, null);
        }
        return info;
    }

    public FindDeviceInfoWithLockMessage getFindDeviceInfoWithLockMessageFromServer()
            throws RemoteException, InterruptedException, FindDeviceStatusManagerException {
        FindDeviceInfoWithLockMessage result = new FindDeviceInfoWithLockMessage();
        result.findDeviceInfo = getFindDeviceInfoFromServer();
        result.lockMessage = new LockMessage();
        return result;
    }

    public void close() throws InterruptedException, RemoteException, FindDeviceStatusManagerException {
        checkNotReleased();
        mPrefs.edit().putBoolean(KEY_OPEN, false).apply();
    }

    public void unlock() throws InterruptedException, RemoteException, FindDeviceStatusManagerException {
        checkNotReleased();
        mPrefs.edit().putBoolean(KEY_LOCKED, false).putBoolean(KEY_DEBT_LOCKED, false).apply();
    }

    public void release() {
        mReleased = true;
    }
}
