/*
 * Works out which package started an activity or sent a broadcast, preferring answers the system
 * can vouch for. The launching or sending uid is read directly on API 34 and above and through
 * reflection below that. A package named by the intent's sender, or by an extra, is then accepted
 * only if it belongs to that uid. When that yields nothing, resolution falls back to
 * getCallingPackage and finally to the activity's referrer field, which is not checked against any
 * uid. Reflection failures are logged and turned into null rather than thrown.
 */
package account.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

import common.Logger;

public abstract class CallerPackageResolver {
    private static final String TAG = "PackageName";

    public static String getLaunchedFromPackage(Activity activity, Intent intent) {
        // On API 34 and above the public getLaunchedFromUid is called directly; older releases try
        // the same method reflectively, and if it is absent the NoSuchMethodException is logged
        // and null returned.
        if (Build.VERSION.SDK_INT >= 34) {
            return getSenderPackage(activity.getLaunchedFromUid(), intent);
        }
        try {
            Object launchedFromUid = Class.forName("android.app.Activity").getMethod("getLaunchedFromUid", null).invoke(activity, null);
            if (launchedFromUid instanceof Integer) {
                return getSenderPackage(((Integer) launchedFromUid).intValue(), intent);
            }
            return null;
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            Logger.logError(TAG, e);
            return null;
        }
    }

    // Returns the intent's sender only if it belongs to the given uid
    public static String getSenderPackage(int uid, Intent intent) {
        String[] packagesForUid;
        // A uid of zero or below is rejected before any lookup, so an unknown launcher never
        // matches.
        if (uid <= 0) {
            return null;
        }
        try {
            // getSender is looked up reflectively, and any result that is not a String, null
            // included, ends in null.
            Object sender = Class.forName("android.content.Intent").getMethod("getSender", null).invoke(intent, null);
            if (sender instanceof String) {
                String senderPackage = (String) sender;
                packagesForUid = AppContextHolder.getApplication().getPackageManager().getPackagesForUid(uid);
                if (packagesForUid != null) {
                    // A match against any package of the uid accepts the sender, so every package
                    // sharing that uid counts.
                    for (String candidate : packagesForUid) {
                        if (TextUtils.equals(candidate, senderPackage)) {
                            return senderPackage;
                        }
                    }
                }
                return null;
            }
            return null;
        } catch (InvocationTargetException e) {
            Logger.logError(TAG, e);
            return null;
        } catch (NoSuchMethodException e) {
            Logger.logError(TAG, e);
            return null;
        } catch (IllegalAccessException e) {
            Logger.logError(TAG, e);
            return null;
        } catch (ClassNotFoundException e) {
            Logger.logError(TAG, e);
            return null;
        }
    }

    /**
     * Same chain as resolvePackageName without the extra-supplied name: launched-from package,
     * then getCallingPackage, which is set only for callers using startActivityForResult, then the
     * referrer.
     */
    public static String getPackageNameFallback(Activity activity) {
        String launchedFromPackage = getLaunchedFromPackage(activity, activity.getIntent());
        if (TextUtils.isEmpty(launchedFromPackage)) {
            launchedFromPackage = activity.getCallingPackage();
        }
        if (TextUtils.isEmpty(launchedFromPackage)) {
            return getReferrerPackage(activity);
        }
        return launchedFromPackage;
    }

    public static String getReferrerPackage(Activity activity) {
        try {
            // mReferrer is a private field of Activity read by reflection, and its value is
            // returned as is, with no uid check.
            Field referrerField = Class.forName("android.app.Activity").getDeclaredField("mReferrer");
            referrerField.setAccessible(true);
            Object referrer = referrerField.get(activity);
            if (referrer instanceof String) {
                return (String) referrer;
            }
            return null;
        } catch (IllegalAccessException e) {
            Logger.logError(TAG, e);
            return null;
        } catch (NoSuchFieldException e) {
            Logger.logError(TAG, e);
            return null;
        } catch (ClassNotFoundException e) {
            Logger.logError(TAG, e);
            return null;
        }
    }

    /**
     * Broadcast counterpart of getLaunchedFromPackage, using the sending uid instead of the
     * launching uid.
     */
    public static String getSentFromPackage(BroadcastReceiver broadcastReceiver, Intent intent) {
        if (Build.VERSION.SDK_INT >= 34) {
            return getSenderPackage(broadcastReceiver.getSentFromUid(), intent);
        }
        try {
            Object sentFromUid = Class.forName("android.content.BroadcastReceiver").getMethod("getSentFromUid", null).invoke(broadcastReceiver, null);
            if (sentFromUid instanceof Integer) {
                return getSenderPackage(((Integer) sentFromUid).intValue(), intent);
            }
            return null;
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            Logger.logError(TAG, e);
            return null;
        }
    }

    /**
     * Tries four sources from most to least checked, and the first non-empty one wins. For
     * example, with no sender on the intent and no calling package, an "androidPackageName" extra
     * of "com.example.app" is returned only if the launching uid owns that package; otherwise the
     * referrer is used.
     */
    public static String resolvePackageName(Activity activity, Intent intent) {
        String packageName = getLaunchedFromPackage(activity, intent);
        if (TextUtils.isEmpty(packageName)) {
            packageName = activity.getCallingPackage();
        }
        if (TextUtils.isEmpty(packageName)) {
            // The extra is set by whoever built the intent, so it goes through getVerifiedPackage
            // instead of being used directly.
            packageName = getVerifiedPackage(activity, intent.getStringExtra("androidPackageName"));
        }
        if (TextUtils.isEmpty(packageName)) {
            return getReferrerPackage(activity);
        }
        return packageName;
    }

    public static String getCallingPackageName(Activity activity) {
        return resolvePackageName(activity, activity.getIntent());
    }

    // Returns the package name only if it belongs to the uid that launched the activity, or if
    // this app launched it and so hands on its own caller
    private static String getVerifiedPackage(Activity activity, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        int uid;
        if (Build.VERSION.SDK_INT >= 34) {
            uid = activity.getLaunchedFromUid();
        } else {
            try {
                Object launchedFromUid = Class.forName("android.app.Activity").getMethod("getLaunchedFromUid", null).invoke(activity, null);
                if (!(launchedFromUid instanceof Integer)) {
                    return null;
                }
                uid = ((Integer) launchedFromUid).intValue();
            } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                Logger.logError(TAG, e);
                return null;
            }
        }
        // A missing or non-positive uid means nothing can be verified, so the named package is
        // refused.
        if (uid <= 0) {
            return null;
        }
        // When this app launched the activity itself, the named package is passed through as
        // handed on, since matching it against this app's own packages would always fail for
        // outside callers.
        if (uid == Process.myUid()) {
            return packageName;
        }
        String[] packagesForUid = AppContextHolder.getApplication().getPackageManager().getPackagesForUid(uid);
        if (packagesForUid != null) {
            for (String candidate : packagesForUid) {
                if (TextUtils.equals(candidate, packageName)) {
                    return packageName;
                }
            }
        }
        return null;
    }
}
