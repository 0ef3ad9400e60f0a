/*
 * Stand-in for the maker's system service SDK class com.xiaomi.xms.authconnect.AuthConnect (not
 * served), called by short names: b(application) sets it up, c(params) asks the system's
 * authorization service whether a package may use a key. That service is not on this machine, so
 * every check is refused (code SERVICE_UNAVAILABLE): no caller is let through by the stand-in.
 */
package com.xiaomi.xms.authconnect;

import android.app.Application;

public class AuthConnect {
    public static final int SERVICE_UNAVAILABLE = -1;

    private static Application sApplication;

    public static void b(Application application) {
        sApplication = application;
    }

    public static AuthResult c(AuthParams params) {
        String caller = params == null ? null : params.b;
        return new AuthResult(false, SERVICE_UNAVAILABLE,
                "no authorization service to check " + caller, null);
    }
}
