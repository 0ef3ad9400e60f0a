/*
 * Stand-in for the maker's system service SDK class com.xiaomi.xms.authconnect.AuthConnect (not
 * served), called by short names: b(application) sets it up, c(params) asks the system's
 * authorization service whether a package may use a key. That service and its online registry of
 * apps are not on this machine: the stand-in lets through the apps of the system image (installed
 * with FLAG_SYSTEM, as the phone's own apps are) and refuses every other package (code
 * NOT_AUTHORIZED) or any check before set-up (code SERVICE_UNAVAILABLE).
 */
package com.xiaomi.xms.authconnect;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AuthConnect {
    public static final int SERVICE_UNAVAILABLE = -1;
    public static final int NOT_AUTHORIZED = -2;

    private static Application sApplication;

    public static void b(Application application) {
        sApplication = application;
    }

    public static AuthResult c(AuthParams params) {
        String caller = params == null ? null : params.b;
        if (sApplication == null || caller == null) {
            return new AuthResult(false, SERVICE_UNAVAILABLE, "no authorization service to check " + caller, null);
        }
        try {
            ApplicationInfo info = sApplication.getPackageManager().getApplicationInfo(caller, 0);
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                return new AuthResult(true, 0, "ok", null);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: refused below
        }
        return new AuthResult(false, NOT_AUTHORIZED, caller + " is not authorized", null);
    }
}
