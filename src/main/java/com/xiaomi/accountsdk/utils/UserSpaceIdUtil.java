package com.xiaomi.accountsdk.utils;

import com.xiaomi.accountsdk.account.AccountSdkConfig;

/**
 * The id of the user space (the Android user) that the app runs in, as the app set it in
 * {@link AccountSdkConfig}; null before it is set.
 */
public abstract class UserSpaceIdUtil {

    public static String getUserSpaceId() {
        return AccountSdkConfig.getUserId();
    }
}
