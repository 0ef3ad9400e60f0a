package com.xiaomi.accountsdk.hasheddeviceidlib;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.AccountSdkConfig;
import com.xiaomi.accountsdk.utils.AccountLog;

import account.deviceid.ShortSha1Digest;
import account2.SystemAccountDeviceIdManager;

/**
 * The device id as it goes to the server: the short SHA1 of the device id manager's id (a watch
 * sends its id as it is), so that the raw id never leaves the device.
 */
public class HashedDeviceIdUtil {
    private static final String TAG = "HashedDeviceIdUtil";

    public HashedDeviceIdUtil() {
    }

    public HashedDeviceIdUtil(Context context) {
    }

    /**
     * @param throwIfNone whether a device without an id throws IllegalStateException instead of
     *                    giving null
     */
    public String getHashedDeviceId(boolean throwIfNone) {
        String id = SystemAccountDeviceIdManager.getInstance().getDeviceId().id;
        if (TextUtils.isEmpty(id)) {
            if (throwIfNone) {
                throw new IllegalStateException("no device id");
            }
            return null;
        }
        return AccountSdkConfig.getPlatform() == AccountSdkConfig.Platform.WEAR ? id : ShortSha1Digest.shortSha1(id);
    }

    public String getHashedDeviceIdNoThrow() {
        try {
            return getHashedDeviceId(false);
        } catch (RuntimeException e) {
            AccountLog.w(TAG, "no hashed device id", e);
            return null;
        }
    }
}
