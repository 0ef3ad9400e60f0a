/*
 * Reports whether at least one installed service resolves the given intent, by querying the
 * PackageManager with no flags and checking for a non-empty list.
 */
package com.xiaomi.fido2sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class IntentUtils {

    public static boolean existIntentServices(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentServices(intent, 0);
        return infos != null && !infos.isEmpty();
    }
}
