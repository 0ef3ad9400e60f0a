/*
 * Static helpers for the account screens; none of them holds state of its own. Two of them call a
 * passport endpoint at most twice, refresh the auth token in between only after an authentication
 * failure, and give null for any other error. The rest wrap platform services: AccountManager
 * tokens, connectivity, package lookup, a secure setting, bitmap decoding, and a reflective write
 * to a dialog field. getSimpleDateFormat takes its patterns from the private enum at the end.
 */
package com.xiaomi.account.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.xiaomi.account.R;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.account.data.XiaomiUserCoreInfo;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.data.XMPassportInfo;

import account.cloud.CloudHelper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

public class SysHelper {
    private static final String TAG = "SysHelper";

    public static void setOrientationPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        activity.setRequestedOrientation(14);
    }

    /**
     * Tries the request at most twice. An authentication failure refreshes the passport's token
     * and loops again; any other listed exception logs and breaks out. So two authentication
     * failures in a row, or any other error, give null, and a null passportInfo gives null at
     * once.
     */
    public static XiaomiUserCoreInfo queryXiaomiUserCoreInfo(
            Context context, XMPassportInfo passportInfo, List<XiaomiUserCoreInfo.Flag> flags) {
        if (passportInfo != null) {
            for (int i = 0; i < 2; i++) {
                try {
                    return XMPassport.getXiaomiUserCoreInfo(passportInfo, "passportapi", flags);
                } catch (InvalidResponseException e) {
                    AccountLog.e(TAG, "invalid response when get user info", e);
                    break;
                } catch (CipherException e) {
                    AccountLog.e(TAG, "CipherException when get user info", e);
                    break;
                } catch (IOException e) {
                    AccountLog.e(TAG, "IOException when get user info", e);
                    break;
                } catch (AuthenticationFailureException e) {
                    AccountLog.e(TAG, "auth failure when get user info", e);
                    // There is no break here, so the loop runs again with the refreshed token.
                    // After a failure on the second pass the loop simply ends.
                    passportInfo.refreshAuthToken(context);
                } catch (AccessDeniedException e) {
                    AccountLog.e(TAG, "access denied when get user info", e);
                    break;
                }
            }
        } else {
            AccountLog.w(TAG, "passportInfo is null");
        }

        return null;
    }

    /**
     * 获取第三方的token
     */
    public static String querySnsAccessToken(
            Context context, XMPassportInfo passportInfo, String sns) {
        // Uses the same two-attempt scheme as queryXiaomiUserCoreInfo for the access token of the
        // social network named by sns, and reuses that method's log messages.
        if (passportInfo != null) {
            for (int i = 0; i < 2; i++) {
                try {
                    return CloudHelper.getBindedAccessToken(passportInfo, sns);
                } catch (InvalidResponseException e) {
                    AccountLog.e(TAG, "invalid response when get user info", e);
                    break;
                } catch (CipherException e) {
                    AccountLog.e(TAG, "CipherException when get user info", e);
                    break;
                } catch (IOException e) {
                    AccountLog.e(TAG, "IOException when get user info", e);
                    break;
                } catch (AuthenticationFailureException e) {
                    AccountLog.e(TAG, "auth failure when get user info", e);
                    passportInfo.refreshAuthToken(context);
                } catch (AccessDeniedException e) {
                    AccountLog.e(TAG, "access denied when get user info", e);
                    break;
                }
            }
        } else {
            AccountLog.w(TAG, "passportInfo is null");
        }
        return null;
    }

    /**
     * getResult blocks, so this must not run on the main thread. A null account, a cancelled
     * request, or an authenticator or I/O error gives null after logging.
     */
    public static String getAuthToken(AccountManager accountManager, Account account, String sid) {
        String authToken = null;
        if (account == null) {
            AccountLog.w(TAG, "no valid xiaomi account, failed to get auth token");
        } else {
            try {
                // 如果之前保存的是过期的,getAuthToken将会执行token过期通知,应用上层监听这个通知
                Bundle bundle = accountManager.getAuthToken(account, sid, null, true, null, null).getResult();
                authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            } catch (OperationCanceledException e) {
                AccountLog.e(TAG, "getAuthToken", e);
            } catch (AuthenticatorException e) {
                AccountLog.e(TAG, "getAuthToken", e);
            } catch (IOException e) {
                AccountLog.e(TAG, "getAuthToken", e);
            }
        }
        return authToken;
    }


    /**
     * 设备是否联网
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
            // A network that is still connecting counts as connected. No active network, or no
            // ConnectivityManager, gives false.
            return netWorkInfo != null && netWorkInfo.isConnectedOrConnecting();
        }
        return false;
    }

    /**
     * Loads the stored avatar at the given path, or the default avatar resource when there is no
     * path or loading fails. It passes the bitmap to miui.graphics.BitmapFactory.createPhoto and
     * then recycles that source bitmap. The result is null only if even the default resource fails
     * to decode.
     */
    public static Bitmap createPhoto(Activity activity, String userAvatarAbsPath) {
        Bitmap userIcon = null;
        Bitmap tempBitmap = null;
        /**
         * 获取美化后的用户头像
         * <p/>
         * 如果用户没有设置过头像图片，会返回null
         */
        if (userAvatarAbsPath != null) {
            tempBitmap = BitmapUtils.getUserAvatarByAbsPath(activity, userAvatarAbsPath);
        }
        /**获取不到美化后的用户头像**/
        if (tempBitmap == null) {
            tempBitmap = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.passport_default_avatar);
        }
        if (tempBitmap != null) {
            userIcon = miui.graphics.BitmapFactory.createPhoto(activity, tempBitmap);
            tempBitmap.recycle();
        }
        return userIcon;
    }

    /**
     * Writes the private mShowing field declared in the dialog's direct superclass. Any reflection
     * failure, such as a class hierarchy without that field, is logged and ignored, so the call
     * then has no effect.
     */
    public static void closeDialog(DialogInterface dialog, boolean flag) {
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            //设置mShowing变量
            field.set(dialog, flag);
        } catch (Exception e) {
            AccountLog.e(TAG, "closeDialog", e);
        }
    }

    public static boolean isUserExperienceProgramEnabled(Context ctx) {
        // A missing setting reads as 0 and so counts as not enabled.
        return Settings.Secure.getInt(ctx.getContentResolver(),
                "upload_log_pref", 0) > 0;//大于0就是加入了用户体验改进计划
    }

    /**
     * 格式化生日各种语言适配
     */
    public static String getSimpleDateFormat() {
        // Only the language and country of the default locale matter. English in the US gives
        // MM-dd-yyyy, English elsewhere such as en_GB gives dd-MM-yyyy, and any other language
        // gives yyyy-MM-dd.
        Locale loc = Locale.getDefault();
        if (loc.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            if (loc.getCountry().equals(Locale.US.getCountry())) {
                return SimpleDateFormat.en_US.toString();
            } else {
                return SimpleDateFormat.en_not_US.toString();
            }
        } else {
            return SimpleDateFormat.default_not_en.toString();
        }
    }

    /**
     * @param pkgName 待检查的package
     */
    public static boolean isPackageInstalled(String pkgName) {
        // A null or empty name, or a package the manager cannot find, gives false. The lookup uses
        // the passport settings' application context, not one passed in by the caller.
        if (!TextUtils.isEmpty(pkgName)) {
            try {
                return XMPassportSettings.getApplicationContext().getPackageManager().getPackageInfo(pkgName, 0) != null;
            } catch (PackageManager.NameNotFoundException e) {
                AccountLog.w(TAG, pkgName, e);
            }
        }
        return false;
    }

    /**
     * toString returns the pattern itself, so getSimpleDateFormat hands out the pattern string,
     * not the constant's name.
     */
    private enum SimpleDateFormat {
        en_US("MM-dd-yyyy"), en_not_US("dd-MM-yyyy"), default_not_en("yyyy-MM-dd");
        String value;

        SimpleDateFormat(String value) {
            this.value = value;
        }

        public String toString() {
            return value;
        }
    }
}
