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
        if (Build.VERSION.SDK_INT >= 34) {
            return getSenderPackage(activity.getLaunchedFromUid(), intent);
        }
        try {
            Object invoke = Class.forName("android.app.Activity").getMethod("getLaunchedFromUid", null).invoke(activity, null);
            if (invoke instanceof Integer) {
                return getSenderPackage(((Integer) invoke).intValue(), intent);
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
        if (uid <= 0) {
            return null;
        }
        try {
            Object invoke = Class.forName("android.content.Intent").getMethod("getSender", null).invoke(intent, null);
            if (invoke instanceof String) {
                String str = (String) invoke;
                packagesForUid = AppContextHolder.getApplication().getPackageManager().getPackagesForUid(uid);
                if (packagesForUid != null) {
                    for (String str2 : packagesForUid) {
                        if (TextUtils.equals(str2, str)) {
                            return str;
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
            Field declaredField = Class.forName("android.app.Activity").getDeclaredField("mReferrer");
            declaredField.setAccessible(true);
            Object obj = declaredField.get(activity);
            if (obj instanceof String) {
                return (String) obj;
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

    public static String getSentFromPackage(BroadcastReceiver broadcastReceiver, Intent intent) {
        if (Build.VERSION.SDK_INT >= 34) {
            return getSenderPackage(broadcastReceiver.getSentFromUid(), intent);
        }
        try {
            Object invoke = Class.forName("android.content.BroadcastReceiver").getMethod("getSentFromUid", null).invoke(broadcastReceiver, null);
            if (invoke instanceof Integer) {
                return getSenderPackage(((Integer) invoke).intValue(), intent);
            }
            return null;
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            Logger.logError(TAG, e);
            return null;
        }
    }

    public static String resolvePackageName(Activity activity, Intent intent) {
        String getPackageName = getLaunchedFromPackage(activity, intent);
        if (TextUtils.isEmpty(getPackageName)) {
            getPackageName = activity.getCallingPackage();
        }
        if (TextUtils.isEmpty(getPackageName)) {
            getPackageName = getVerifiedPackage(activity, intent.getStringExtra("androidPackageName"));
        }
        if (TextUtils.isEmpty(getPackageName)) {
            return getReferrerPackage(activity);
        }
        return getPackageName;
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
                Object invoke = Class.forName("android.app.Activity").getMethod("getLaunchedFromUid", null).invoke(activity, null);
                if (!(invoke instanceof Integer)) {
                    return null;
                }
                uid = ((Integer) invoke).intValue();
            } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
                Logger.logError(TAG, e);
                return null;
            }
        }
        if (uid <= 0) {
            return null;
        }
        if (uid == Process.myUid()) {
            return packageName;
        }
        String[] packagesForUid = AppContextHolder.getApplication().getPackageManager().getPackagesForUid(uid);
        if (packagesForUid != null) {
            for (String str : packagesForUid) {
                if (TextUtils.equals(str, packageName)) {
                    return packageName;
                }
            }
        }
        return null;
    }
}
