/*
 * Groups small runtime checks: a main-thread assertion, build-restriction and font-scale tests, a
 * reflective lock-screen credential check, a marker-file check and URL validation.
 */
package account.cloud;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;

import common.Logger;

public abstract class CommonUtils {
    public static void checkMainThread() {
        // Compares Looper identity; a thread without a Looper gets null here and also throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException("cannot be called without main thread");
        }
    }
    public static boolean isNotRestricted() {
        // Unrestricted on any non-stable build, or on a stable build when the application package
        // is debuggable.
        return !BuildInfo.isStableVersion ||
                DebugUtils.isDebuggable(AppContextHolder.getApplication());
    }

    public static boolean isLargeFontScale() {
        Configuration configuration = AppContextHolder.getApplication().getResources().getConfiguration();
        // E.g. a font scale of 1.55 or more counts as large, while 1.5 does not.
        return configuration.fontScale >= MAX_FONT_SCALE;
    }

    public static boolean isLockPasswordEnabled(Context context) {
        boolean ret;
        try {
            int userId = AccountUtils.getCurrentUserId();
            Logger.info("CommonUtils", "isLockPasswordEnabled>>>userId=" + userId);
            // LockPatternUtils is a hidden platform class, so it is loaded and called by
            // reflection. Either a password or a pattern for the current user counts as enabled.
            Class<?> lockPatternUtilsClass = Class.forName("com.android.internal.widget.LockPatternUtils");
            Object mLockPatternUtils = lockPatternUtilsClass.getConstructor(Context.class).newInstance(context);
            Method method1 = lockPatternUtilsClass.getMethod("isLockPasswordEnabled", int.class);
            Method method2 = lockPatternUtilsClass.getMethod("isLockPatternEnabled", int.class);
            ret = (boolean) method1.invoke(mLockPatternUtils, userId) ||
                    (boolean) method2.invoke(mLockPatternUtils, userId);
        } catch (Exception e) {
            Logger.warn("CommonUtils", "isLockPasswordEnabled>>>check lock psw err ", e);
            // Any reflection or invocation failure reports true, so callers treat the lock as
            // enabled when it cannot be checked.
            return true;
        }

        return ret;
    }

    public static boolean isXiaomiAccountPreview() {
        return new File("/data/system/xiaomi_account_preview").exists();
    }

    public static boolean isValidUrl(String url) {
        if (url == null || url.trim().isEmpty()) return false;
        try {
            URL u = new URL(url);
            String protocol = u.getProtocol();
            if (!protocol.equalsIgnoreCase("http") &&
                    !protocol.equalsIgnoreCase("https") &&
                    !protocol.equalsIgnoreCase("ftp"))
                return false;
            String domain = u.getHost();
            return domain != null && !domain.isEmpty();
        } catch (Exception e) {
            Logger.warn("CommonUtils", "isValidURL>>>check url err ", e);
            return false;
        }
    }

    private static final float MAX_FONT_SCALE = 1.55f;
}
