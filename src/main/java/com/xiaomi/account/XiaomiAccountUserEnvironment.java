/*
 * Reads device and SIM identifiers from MIUI telephony APIs for the passport user environment, and
 * acts as the plain device-id fetcher for the hashed-device-id library. The device id comes from a
 * blocking lookup with a 30-second timeout. Only on the main thread does an IllegalStateException
 * fall back to a non-blocking lookup. Most per-slot getters return null on tablets, build one list
 * entry per slot, and on SecurityException log the error and return null instead of a partial
 * list. No state is kept between calls; the no-argument getters take their Context from
 * XiaomiAccountApp.getApp().
 */
package com.xiaomi.account;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.provider.MiuiSettings;

import com.xiaomi.accountsdk.hasheddeviceidlib.PlainDeviceIdUtil;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.PassportUserEnvironment;

import java.util.ArrayList;
import java.util.List;

import miui.os.Build;
import miui.telephony.CloudTelephonyManager;
import miui.telephony.TelephonyManager;
import miui.telephony.exception.IllegalDeviceException;

public class XiaomiAccountUserEnvironment extends PassportUserEnvironment implements PlainDeviceIdUtil.IPlainDeviceIdFetcher {

    /**
     * Timeout in milliseconds for blockingGetDeviceId: 30 * 1000 = 30000 ms, that is 30 seconds.
     */
    private static final long DEFAULT_BLOCKING_GET_DEVICE_ID_TIMEOUT = 30 * 1000;

    /**
     * The tag is 23 characters long, which fits Android's 23-character log tag limit on older
     * releases.
     */
    private static final String TAG = "XiaomiAccountUserEnviro";

	/**
	 * Uses the application context from XiaomiAccountApp.getApp(), so callers need no Context of
	 * their own.
	 */
	@Override
	public String getPlainDeviceId() {
		Context context = XiaomiAccountApp.getApp();
		return getPlainDeviceId(context);
	}

	@Override
	public String getPlainDeviceId(Context context) {
		// Stays null when the blocking call throws IllegalDeviceException; that error is only
		// logged, so the caller receives null rather than an exception.
		String deviceId = null;
        try {
            deviceId = CloudTelephonyManager.blockingGetDeviceId(context,
                    DEFAULT_BLOCKING_GET_DEVICE_ID_TIMEOUT);
        } catch (IllegalDeviceException e) {
            AccountLog.e(TAG, "get device id error", e);
        } catch (IllegalStateException e) {
            // An IllegalStateException is absorbed only on the main thread. On any other thread it
            // is rethrown, so worker-thread callers must handle it themselves.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                // Blocking call is not allowed on the main thread; use the non-blocking one instead.
                AccountLog.w(TAG,
                        "calling CloudTelephonyManager#blockingGetDeviceId() from main thread, "
                                + "and IllegalStateException is met. "
                                + "We will fallback to CloudTelephonyManager#getDeviceIdQuietly()");
                deviceId = CloudTelephonyManager.getDeviceIdQuietly(context);
            } else {
                throw e;
            }
        }
		return deviceId;
	}

	@Override
	public List<String> getSimId() {
		// Only slots with an inserted SIM add an entry, so list positions need not match slot
		// numbers. For example, two slots with a SIM only in slot 1 give a one-element list.
		// Either caught exception discards ids already collected and returns null; unlike the
		// other SIM getters, there is no tablet check.
		List<String> simId = null;
		try {
		    Context context = XiaomiAccountApp.getApp();
		    simId = new ArrayList<String>();
		    for (int i = 0; i < CloudTelephonyManager.getAvailableSimCount(); i++) {
		        if (CloudTelephonyManager.isSimInserted(context, i)) {
		            String s = CloudTelephonyManager.getSimId(context, i);
		            simId.add(s);
		        }
		    }
		} catch (SecurityException e) {
			AccountLog.e(TAG, "failed to get simid", e);
			simId = null;
		} catch (IllegalStateException e) {
		    simId = null;
		}	
		return simId;
	}

    @Override
    protected String getUserSetDeviceName(Application application) {
        // A null application yields null instead of querying the settings provider.
        return application == null ? null : MiuiSettings.System.getDeviceName(application);
    }

    @Override
    protected List<String> getSubscriberIds(Application application) {
        // Tablets return null without touching telephony, which callers can tell apart from an
        // empty list.
        if (Build.IS_TABLET) {
            return null;
        }

        List<String> subscriberIds = null;

        try {
            final TelephonyManager telephonyManager = TelephonyManager.getDefault();
            // The list is created before the loop, so a phone count of zero yields an empty list
            // rather than null. Every slot gets an entry, so index i corresponds to slot i.
            subscriberIds = new ArrayList<String>();
            for (int i = 0; i < telephonyManager.getPhoneCount(); i++) {
                subscriberIds.add(telephonyManager.getSubscriberIdForSlot(i));
            }
        } catch (SecurityException e) {
            AccountLog.e(TAG, "failed to getSubscriberIds", e);
            // Null replaces any partially filled list, so callers never see values for only some
            // of the slots.
            subscriberIds = null;
        }
        return subscriberIds;
    }

    @Override
    protected List<String> getPhoneNumbers(Application application) {
        if (Build.IS_TABLET) {
            return null;
        }

        List<String> phoneNumbers = null;

        try {
            final TelephonyManager telephonyManager = TelephonyManager.getDefault();
            // Same per-slot pattern as getSubscriberIds, reading each slot's line-1 number.
            phoneNumbers = new ArrayList<String>();
            for (int i = 0; i < telephonyManager.getPhoneCount(); i++) {
                phoneNumbers.add(telephonyManager.getLine1NumberForSlot(i));
            }
        } catch (SecurityException e) {
            AccountLog.e(TAG, "failed to getPhoneNumbers", e);
            phoneNumbers = null;
        }
        return phoneNumbers;
    }

    @Override
    protected List<String> getSimOperators(Application application) {
        if (Build.IS_TABLET) {
            return null;
        }

        List<String> simOperators = null;

        try {
            final TelephonyManager telephonyManager = TelephonyManager.getDefault();
            // Same per-slot pattern, reading each slot's SIM operator.
            simOperators = new ArrayList<String>();
            for (int i = 0; i < telephonyManager.getPhoneCount(); i++) {
                simOperators.add(telephonyManager.getSimOperatorForSlot(i));
            }
        } catch (SecurityException e) {
            AccountLog.e(TAG, "failed to getSimOperators", e);
            simOperators = null;
        }
        return simOperators;
    }

    @Override
    protected List<String> getSimSerialNumbers(Application application) {
        if (Build.IS_TABLET) {
            return null;
        }

        List<String> simSerialNumbers = null;

        try {
            final TelephonyManager telephonyManager = TelephonyManager.getDefault();
            // Same per-slot pattern, reading each slot's SIM serial number.
            simSerialNumbers = new ArrayList<String>();
            for (int i = 0; i < telephonyManager.getPhoneCount(); i++) {
                simSerialNumbers.add(telephonyManager.getSimSerialNumberForSlot(i));
            }
        } catch (SecurityException e) {
            AccountLog.e(TAG, "failed to getSimSerialNumbers", e);
            simSerialNumbers = null;
        }
        return simSerialNumbers;
    }

    @Override
    protected List<String> getDeviceIdList(Application application) {
        // No tablet check here; the list is whatever TelephonyManager returns, and it stays null
        // after a logged SecurityException.
        List<String> deviceIdList = null;
        try {
            final TelephonyManager telephonyManager = TelephonyManager.getDefault();
            deviceIdList = telephonyManager.getDeviceIdList();
        } catch (SecurityException e) {
            AccountLog.e(TAG, "failed to getDeviceIdList", e);
        }
        return deviceIdList;
    }

}
