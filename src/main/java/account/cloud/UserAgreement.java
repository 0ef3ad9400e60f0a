/*
 * Gates features behind user consent and opens security-center pages. The clipboard, camera and
 * gallery helpers run the caller's action immediately when the permission or a stored consent flag
 * is present, and otherwise show a non-cancelable dialog. startPermissionDeclare launches the
 * permission declaration page with request code 2000. handleActivityResult must be called from the
 * activity's result handling to interpret that page's result, storing agreement or notifying the
 * AgreementCallback.
 */
package account.cloud;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.system.Os;

import com.xiaomi.account.StringArrays;
import com.xiaomi.account.Strings;
import com.xiaomi.passport.ui.LicenseActivity;

import common.Logger;
import privacy.PrivacyPolicyHelper;
import miuix.appcompat.app.AlertDialog;

/**
 * Consent dialogs and security center permission pages.
 */
public abstract class UserAgreement {
    /**
     * Runs the action right away if clipboard writes are allowed, otherwise offers
     * to open the security center's permission editor.
     *
     * @param context context used for the dialog and the editor
     * @param action  run when clipboard writes are allowed
     */
    public static void requestPermissionEditor(final Context context, Runnable action) {
        if (isClipboardAllowed(context)) {
            action.run();
            return;
        }

        // The private editor action is tried first and the public one only if nothing resolves it;
        // whichever action is set last is the one started, even when neither resolves.
        final Intent intent = new Intent();
        intent.putExtra("extra_pkgname", context.getPackageName());
        intent.setPackage("com.miui.securitycenter");
        intent.setAction("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
        boolean exist = context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        if (!exist) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            exist = context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        }
        // The positive label shows whether an editor was found; a failed launch is only logged,
        // and cancel does nothing, so the action is never run from this dialog.
        new AlertDialog.Builder(context).setTitle(Strings.clipboard_permission_title).setMessage(Strings.clipboard_permission_message).setCancelable(false).setNegativeButton(Strings.cancel, null).setPositiveButton(exist ? Strings.open_permission_editor : Strings.permission_editor_fallback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.logException("UserAgreementRequester", e);
                }
            }
        }).create().show();
    }

    /**
     * Consent flags for camera and gallery live in this private preferences file, one boolean per
     * key.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("user_agreement", Context.MODE_PRIVATE);
    }

    /**
     * @param activity activity
     * @param request  request code
     * @param result   result code, may be negative error code
     * @param callback callback
     * @return true if requestCode is agreement's request
     */
    public static boolean handleActivityResult(Activity activity, final int request, final int result, AgreementCallback callback) {
        // Only request code 2000, the one startPermissionDeclare uses, is consumed; any other code
        // returns false so the caller can handle it.
        switch (request) {
            case 2000:
                // Result 1 stores agreement before notifying, 666 reports denial, -3 reopens the
                // declaration page, and -1 and -2 throw; any other result is consumed silently
                // with no callback.
                switch (result) {
                    case 1:
                        UserAgreementRequester.saveUserAgreement(activity, true);
                        callback.onUserAgreed();
                        break;
                    case 666:
                        callback.onUserDenied();
                        break;
                    case -3:
                        startPermissionDeclare(activity);
                        break;
                    case -1:
                        throw new IllegalStateException("miss information");
                    case -2:
                        throw new IllegalStateException("no permission");
                }
                return true;
        }
        return false;
    }

    public static boolean isClipboardAllowed(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // Checks the clipboard-write op for this process uid and package; any exception is
            // logged and treated as allowed.
            return appOpsManager.checkOpNoThrow("android:write_clipboard", Os.getuid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            Logger.logException("UserAgreementRequester", e);
            return true;
        }
    }

    public static void requireCameraAgreement(Context context, Runnable callback) {
        showAgreementDialog(context, Strings.camera_agreement_title, Strings.camera_agreement_message, "use_camera_agreed", callback);
    }

    private static void showAgreementDialog(final Context context, int title, int message, final String preferenceKey, final Runnable callback) {
        // A stored true flag skips the dialog entirely, so consent is asked at most once per key
        // until the preferences are cleared.
        if (getPreferences(context).getBoolean(preferenceKey, false)) {
            callback.run();
            return;
        }

        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
                .setNegativeButton(Strings.disagree, null).setPositiveButton(Strings.agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Saved with a synchronous commit before the callback runs, so a nested call from
                // the callback already finds consent; pressing disagree stores nothing and never
                // runs the callback.
                getPreferences(context).edit().putBoolean(preferenceKey, true).commit();
                callback.run();
            }
        }).create().show();
    }

    public static void requireGalleryAgreement(Context context, Runnable callback) {
        showAgreementDialog(context, Strings.gallery_agreement_title, Strings.gallery_agreement_message, "use_gallery_agreed", callback);
    }

    /**
     * Fills the declaration page with the app name, purpose text, the optional and runtime
     * permission arrays with their descriptions, and the user agreement and privacy policy URLs.
     */
    public static boolean startPermissionDeclare(Activity activity) {
        Intent intent = new Intent("miui.intent.action.SYSTEM_PERMISSION_DECLARE_NEW");
        intent.setPackage("com.miui.securitycenter");
        intent.putExtra("app_name", activity.getString(Strings.app_name));
        intent.putExtra("all_purpose", activity.getString(Strings.all_purpose));
        intent.putExtra("mandatory_permission", false);
        intent.putExtra("show_read_phone", true);

        intent.putExtra("optional_perm", activity.getResources().getStringArray(StringArrays.optional_perm));
        intent.putExtra("optional_perm_desc", activity.getResources().getStringArray(StringArrays.optional_perm_desc));
        intent.putExtra("runtime_perm", activity.getResources().getStringArray(StringArrays.runtime_perm));
        intent.putExtra("runtime_perm_desc", activity.getResources().getStringArray(StringArrays.runtime_perm_desc));

        intent.putExtra("user_agreement", LicenseActivity.getUrlMiUserAgreement(activity));
        intent.putExtra("privacy_policy", PrivacyPolicyHelper.getPrivacyUrl());
        try {
            activity.startActivityForResult(intent, 2000);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.logMessage("UserAgreementRequester", "requestUserInstruction>>>jump cta page err:" + e.getMessage());
            UserAgreementRequester.saveUserAgreement(activity, true);
            return false;
        }
    }

    public interface AgreementCallback {
        void onUserDenied();

        void onUserAgreed();
    }
}
