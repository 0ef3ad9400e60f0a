package com.xiaomi.passport;

import android.content.Context;

import com.xiaomi.account.data.PassportCheckFindDeviceResult;
import com.xiaomi.account.finddevice.PassportFindDeviceImpl;
import com.xiaomi.account.interfaces.MiuiFindDeviceInterface;
import com.xiaomi.passport.interfaces.PassportFindDeviceInterface;

/**
 * What the sign-in pages use of the rest of the app: the Find Device link, served by the app's
 * own {@link PassportFindDeviceImpl}.
 */
public final class PassportExternal {
    private static PassportFindDeviceInterface sPassportFindDeviceInterface;

    private PassportExternal() {
    }

    public static synchronized PassportFindDeviceInterface getPassportFindDeviceInterface() {
        if (sPassportFindDeviceInterface == null) {
            final MiuiFindDeviceInterface findDevice = new PassportFindDeviceImpl();
            sPassportFindDeviceInterface = new PassportFindDeviceInterface() {
                @Override
                public void onLoginSuccess(Context context, boolean onSetupGuide) {
                    findDevice.onLoginSuccess(context, onSetupGuide);
                }

                @Override
                public boolean shouldCheckFindDeviceStatus() {
                    return findDevice.hasFindDeviceFunction();
                }

                @Override
                public PassportCheckFindDeviceResult checkFindDeviceStatus(Context context) {
                    return findDevice.onlineCheckFindDeviceStatus(context);
                }
            };
        }
        return sPassportFindDeviceInterface;
    }
}
