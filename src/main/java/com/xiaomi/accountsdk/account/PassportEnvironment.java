package com.xiaomi.accountsdk.account;

import android.content.Context;

/**
 * Which server environment the account pages talk to.
 */
public abstract class PassportEnvironment {
    /**
     * Plain http is allowed only while the server setting ({@link AccountConstants#SERVER_PROPERTY})
     * points the app at an http server, such as the account server's stand-in on this machine.
     */
    public static boolean isHttpAllowed(Context context) {
        String server = System.getProperty(AccountConstants.SERVER_PROPERTY);
        return server != null && server.startsWith("http://");
    }
}
