package com.xiaomi.passport.accountmanager;

import java.util.Map;

/**
 * Where the account-update broadcasts get the assign info that they carry: the application hands in
 * a provider at start, which is asked again for each broadcast.
 */
public class AccountUpdateBroadcaster {

    public interface AssignInfoProvider {
        Map provide();
    }

    private static volatile AssignInfoProvider sAssignInfoProvider;

    public static void setAssignInfoProvider(AssignInfoProvider provider) {
        sAssignInfoProvider = provider;
    }
}
