package com.xiaomi.account.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.system.Os;

import androidx.annotation.StringRes;

import com.xiaomi.account.R;

import miuix.appcompat.app.AlertDialog;

/**
 * Gates features behind user consent: clipboard writing through app ops, and camera and gallery
 * through a stored agreement flag.
 */
public class UserAgreementRequester {

    private static final String SP_NAME_USER_AGREEMENT = "user_agreement";
    private static final String SP_KEY_USE_GALLERY_AGREED = "use_gallery_agreed";
    private static final String SP_KEY_USE_CAMERA_AGREED = "use_camera_agreed";

    private static SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(
                SP_NAME_USER_AGREEMENT, Context.MODE_PRIVATE);
    }

    public static boolean isWritingClipBoardEnable(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        // The op is checked for this process uid by its string name. Any mode other than
        // MODE_ALLOWED counts as disabled.
        int mode = appOpsManager.checkOpNoThrow("android:write_clipboard", Os.getuid(), context.getPackageName());
        return AppOpsManager.MODE_ALLOWED == mode;
    }


    /**
     * Runs the action if writing the clipboard is allowed, otherwise asks the user to open the permission
     *
     * @param context  context
     * @param runnable run when writing the clipboard is allowed
     */
    public static void checkWritingClipBoard(final Context context, final Runnable runnable) {

        if (isWritingClipBoardEnable(context)) {
            runnable.run();
            return;
        }

        final Intent intent = new Intent();
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.setPackage("com.miui.securitycenter");

        boolean useAccountPermEditor = false;
        // The private editor action is tried first, then the public one. If neither resolves, the
        // button reads OK instead of Enable and clicking only closes the dialog.
        intent.setAction("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
        if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
            useAccountPermEditor = true;
        } else {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                useAccountPermEditor = true;
            }
        }

        new AlertDialog.Builder(context)
                .setTitle(R.string.request_open_permission)
                .setMessage(R.string.request_use_writing_clipboard_message)
                .setCancelable(false)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(useAccountPermEditor ? R.string.enable : R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (intent.resolveActivity(context.getPackageManager()) != null) {
                                    context.startActivity(intent);
                                }
                            }
                        }).create().show();
    }

    /**
     * Asks the user once to agree to use the camera
     *
     * @param context  context
     * @param runnable run when the user has agreed or agrees now
     */
    public static void requestUseCamera(final Context context, final Runnable runnable) {
        requestUseFeatureOnce(context,
                R.string.request_use_camera_title,
                R.string.request_use_camera_message,
                SP_KEY_USE_CAMERA_AGREED,
                runnable);
    }

    /**
     * Asks the user once to agree to use the gallery
     *
     * @param context  context
     * @param runnable run when the user has agreed or agrees now
     */
    public static void requestUseGallery(final Context context, final Runnable runnable) {
        requestUseFeatureOnce(context,
                R.string.request_use_gallery_title,
                R.string.request_use_gallery_message,
                SP_KEY_USE_GALLERY_AGREED,
                runnable);
    }

    /**
     * Shows an agreement dialog unless the user has already agreed, and remembers the agreement
     *
     * @param context               context
     * @param userAgreementRunnable run when the user has agreed or agrees now
     */
    private static void requestUseFeatureOnce(final Context context,
                                              @StringRes int request_use_use_camera_title,
                                              @StringRes int request_use_use_camera_message,
                                              final String key,
                                              final Runnable userAgreementRunnable) {

        // Once agreed, the runnable runs immediately on the calling thread without a dialog.
        if (getSharedPrefs(context).getBoolean(key, false)) {
            userAgreementRunnable.run();
            return;
        }

        new AlertDialog.Builder(context)
                .setTitle(request_use_use_camera_title)
                .setMessage(request_use_use_camera_message)
                .setCancelable(false)
                .setNegativeButton(R.string.deny,
                        null)
                .setPositiveButton(R.string.accept,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // commit writes synchronously, so the flag is saved before the
                                // runnable runs.
                                getSharedPrefs(context).edit().putBoolean(key, true).commit();
                                userAgreementRunnable.run();
                            }
                        }).create().show();
    }
}
