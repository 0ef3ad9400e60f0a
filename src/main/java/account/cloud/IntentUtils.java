package account.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import java.io.File;

/**
 * The system facts the screens branch on (OS version, pad, fold, installed apps) and the intents
 * they start for the login, the bound phone and the home page.
 */
public abstract class IntentUtils {

    /**
     * The HyperOS version code of the system, 0 on other systems.
     */
    public static int getHyperOsCode() {
        return SystemPropertiesUtils.getIntProperty("ro.mi.os.version.code", 0);
    }

    public static boolean isHyperOs() {
        return getHyperOsCode() > 0;
    }

    public static boolean isFoldDevice() {
        Context app = AppContextHolder.getApplication();
        return app != null && app.getPackageManager().hasSystemFeature("android.hardware.sensor.hinge_angle");
    }

    public static boolean isPadDevice(Context context) {
        return BuildInfo.isTablet || context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Whether the package is installed and enabled.
     */
    public static boolean isPackageAvailable(String packageName) {
        Context app = AppContextHolder.getApplication();
        if (app == null) {
            return false;
        }
        try {
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * This app's login, telling it which screen sent the user.
     */
    public static Intent getLoginIntent(Context context, String source) {
        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN");
        intent.setPackage(context.getPackageName());
        intent.putExtra("activity_source", source);
        return intent;
    }

    /**
     * The page of the account's bound phone, opened from the given screen and entry.
     */
    public static Intent newPhoneIntent(String source, String entry) {
        Intent intent = new Intent("com.xiaomi.account.action.VIEW_BIND_PHONE_INFO");
        intent.setPackage(ownPackage());
        intent.putExtra("activity_source", source + "_" + entry);
        return intent;
    }

    /**
     * The account's home page, which notifications open.
     */
    public static Intent getDefaultIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(ownPackage(), "com.xiaomi.account.ui.AccountSettingsActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static String ownPackage() {
        Context app = AppContextHolder.getApplication();
        return app == null ? "com.xiaomi.account" : app.getPackageName();
    }

    /**
     * The avatar saved under the given name in the app's files, or null when there is none.
     */
    public static Drawable getAvatarDrawable(Context context, String avatarFileName) {
        if (context == null || TextUtils.isEmpty(avatarFileName)) {
            return null;
        }
        File file = context.getFileStreamPath(avatarFileName);
        if (!file.isFile()) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Keeps other apps' overlay windows off a window that asks for a password.
     */
    public static void setHideOverlayWindows(Window window) {
        if (window != null && Build.VERSION.SDK_INT >= 31) {
            window.setHideOverlayWindows(true);
        }
    }

    /**
     * During the setup guide the page takes the whole screen, as the guide's other pages do.
     */
    public static void applySetupGuideState(Activity activity, boolean onSetupGuide) {
        if (!onSetupGuide || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
