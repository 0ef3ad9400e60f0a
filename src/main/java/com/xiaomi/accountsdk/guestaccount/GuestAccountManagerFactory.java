package com.xiaomi.accountsdk.guestaccount;

import android.content.Context;

import app.guestaccount.GuestAccountPolicy;
import app.guestaccount.IdType;

/**
 * Makes the guest account manager. The app keeps its own guest account
 * ({@link GuestAccountPolicy#USE_APP_GUEST_ACCOUNT_ONLY}); {@code idType} says how the device is
 * told to the server: by its device id, or by its hardware key (FID) when it has one.
 */
public abstract class GuestAccountManagerFactory {
    public static GuestAccountManager create(Context context, GuestAccountPolicy policy, IdType idType) {
        return new GuestAccountManager(context, idType);
    }
}
