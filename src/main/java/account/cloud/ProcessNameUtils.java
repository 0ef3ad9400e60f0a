/*
 * Finds the name of the current process and caches it in a volatile static. getProcessName tries
 * three sources in turn: Application.getProcessName, ActivityThread.currentProcessName through
 * reflection, and the ActivityManager list of running processes matched by pid. The first
 * non-empty answer is stored, so later calls return at once. isInMainProcess compares that name
 * with the package name, which is the default name of an app's main process.
 */
package account.cloud;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import common.Logger;

public abstract class ProcessNameUtils {
    /**
     * Only getProcessName writes this; null or empty means no name has been found yet.
     */
    private static volatile String cachedProcessName;

    // Tries Application, then ActivityThread, then ActivityManager and caches the first hit
    public static String getProcessName() {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        String processNameByApplication = getProcessNameByApplication();
        if (!TextUtils.isEmpty(processNameByApplication)) {
            cachedProcessName = processNameByApplication;
            return cachedProcessName;
        }
        String processNameByActivityThread = getProcessNameByActivityThread();
        if (!TextUtils.isEmpty(processNameByActivityThread)) {
            cachedProcessName = processNameByActivityThread;
            return cachedProcessName;
        }
        String processNameByActivityManager = getProcessNameByActivityManager();
        if (!TextUtils.isEmpty(processNameByActivityManager)) {
            cachedProcessName = processNameByActivityManager;
            return cachedProcessName;
        }
        // When every source fails, "unknown_process" is returned but not cached, so the next call
        // tries all three sources again.
        return TextUtils.isEmpty(cachedProcessName) ? "unknown_process" : cachedProcessName;
    }

    private static String getProcessNameByActivityManager() {
        // Each source re-checks the cache itself and returns the cached name at once after a hit.
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) AppContextHolder.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        String processName = null;
        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            // getRunningAppProcesses may return null, which leaves processName null.
            if (runningAppProcesses != null) {
                Iterator<ActivityManager.RunningAppProcessInfo> it = runningAppProcesses.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    ActivityManager.RunningAppProcessInfo processInfo = it.next();
                    // The first entry carrying this process's pid wins.
                    if (processInfo.pid == pid) {
                        processName = processInfo.processName;
                        break;
                    }
                }
            }
        }
        Logger.log("AppProcessUtil", "getCurrentProcessNameByActivityManager>>>processName=" + processName);
        return processName;
    }

    private static String getProcessNameByActivityThread() {
        String processName = null;
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        try {
            // The class is loaded without initializing it, through the framework class loader; any
            // Throwable, including a missing method, is printed and ends in null.
            Method declaredMethod = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader()).getDeclaredMethod("currentProcessName", new Class[0]);
            declaredMethod.setAccessible(true);
            Object result = declaredMethod.invoke(null, new Object[0]);
            if (result instanceof String) {
                processName = (String) result;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Logger.log("AppProcessUtil", "getCurrentProcessNameByActivityThread>>>processName=" + processName);
        return processName;
    }

    private static String getProcessNameByApplication() {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        String processName = Application.getProcessName();
        Logger.log("AppProcessUtil", "getCurrentProcessNameByApplication>>>processName=" + processName);
        return processName;
    }

    public static boolean isInMainProcess() {
        String packageName = AppContextHolder.getApplication().getPackageName();
        String processName = getProcessName();
        Logger.log("AppProcessUtil", "isInMainProcess>>>mainProcessName=" + packageName + "  curProcessName=" + processName);
        // An empty name counts as the main process; otherwise the name must equal the package name
        // exactly, so a process named "com.example.app:push" is not the main one.
        return TextUtils.isEmpty(processName) || packageName.equals(processName);
    }
}
