/*
 * Package and process helpers. getAppVersionCode reads an installed package's version code and
 * returns -1 when the package is not found. isRunningInMainProcess compares the package name with
 * the current process name. getCurrentProcessName finds that name by matching this process's pid
 * in the running-process list.
 */
package com.xiaomi.account.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.xiaomi.accountsdk.utils.AccountLog;

import java.util.List;

public class PackageInfoUtils {
    private static final String TAG = "PackageInfoUtils";

    public static int getAppVersionCode(Context context, String packageName) {
        // -1 stays as the result when getPackageInfo throws NameNotFoundException.
        int verCode = -1;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            verCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            AccountLog.e(TAG, e.toString());
        }
        return verCode;
    }

    /**
     * Check the current process belongs to the main process.
     * <br>
     * 用process name的方式判断是否位于主进程
     */
    public static boolean isRunningInMainProcess(Context context) {
        String processName = getCurrentProcessName(context);
        String packageName = context.getPackageName();

        // If no process name was found it is empty, so this returns false. A secondary process
        // named like package:remote also gives false, because the match must be exact.
        return packageName.equals(processName);
    }

    /**
     * Gets the current process's name.
     */
    public static String getCurrentProcessName(Context context) {
        // An empty string is the result when the activity manager or the process list is null, or
        // when no entry has this pid.
        String processName = "";
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return processName;
        }
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        if (runningAppProcesses == null) {
            return processName;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            if (runningAppProcessInfo.pid == pid) {
                processName = runningAppProcessInfo.processName;
                break;
            }
        }

        return processName;
    }
}
