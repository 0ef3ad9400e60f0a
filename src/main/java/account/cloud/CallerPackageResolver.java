package account.cloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Build;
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
            getPackageName = intent.getStringExtra("androidPackageName");
        }
        if (TextUtils.isEmpty(getPackageName)) {
            return getReferrerPackage(activity);
        }
        return getPackageName;
    }

    public static String getCallingPackageName(Activity activity) {
        return resolvePackageName(activity, activity.getIntent());
    }
}
