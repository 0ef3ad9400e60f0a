package util;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The package that made an AccountManager call, from the options that the system fills in.
 */
public final class PackageNameResolver {
    private PackageNameResolver() {
    }

    /**
     * The caller's package name when the options carry one that belongs to the caller's uid,
     * otherwise the given default.
     */
    public static String resolve(Context context, Bundle options, String defaultName) {
        if (options == null) {
            return defaultName;
        }
        String packageName = options.getString(AccountManager.KEY_ANDROID_PACKAGE_NAME);
        if (TextUtils.isEmpty(packageName)) {
            return defaultName;
        }
        if (options.containsKey(AccountManager.KEY_CALLER_UID)) {
            String[] packages = context.getPackageManager().getPackagesForUid(options.getInt(AccountManager.KEY_CALLER_UID));
            if (packages == null) {
                return defaultName;
            }
            for (String candidate : packages) {
                if (packageName.equals(candidate)) {
                    return packageName;
                }
            }
            return defaultName;
        }
        return packageName;
    }
}
