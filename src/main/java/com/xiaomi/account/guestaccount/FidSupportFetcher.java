/*
 * Gives the guest-account SDK a native FID nonce, but only when the device-id utility reports FID
 * support; otherwise it logs and returns null.
 */
package com.xiaomi.account.guestaccount;

import android.content.Context;
import android.os.RemoteException;

import com.xiaomi.accountsdk.guestaccount.GuestAccountHardwareInfoFetchImplDefault;

import com.xiaomi.accountsdk.utils.FidNonce;
import com.xiaomi.accountsdk.utils.FidNonceBase;
import utils.DeviceIdUtils;
import common.Logger;

class FidSupportFetcher extends GuestAccountHardwareInfoFetchImplDefault {

    public FidSupportFetcher(Context context) {
        super(context);
    }

    @Override
    public FidNonceBase getFidNonceBase() {
        if (!isFidSupported()) {
            Logger.info("HardwareInfoFetchImpl", "device not support FID");
            return null;
        }
        return new FidNonce.Builder().build(FidNonce.Type.NATIVE);
    }

    /**
     * Any DeviceIdException counts as unsupported. For a RemoteException or InterruptedException
     * cause only the cause is logged, for any other cause the wrapping exception itself, and false
     * is returned.
     */
    public boolean isFidSupported() {
        try {
            return DeviceIdUtils.getInstance().isSupported();
        } catch (DeviceIdUtils.DeviceIdException e) {
            if (e.getCause() instanceof RemoteException) {
                Logger.warn("HardwareInfoFetchImpl", e.getCause());
            } else if (e.getCause() instanceof InterruptedException) {
                Logger.warn("HardwareInfoFetchImpl", e.getCause());
            } else {
                Logger.warn("HardwareInfoFetchImpl", e);
            }
            return false;
        }
    }
}
