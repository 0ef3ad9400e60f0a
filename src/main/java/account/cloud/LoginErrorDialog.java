package account.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.xiaomi.account.StringIds;

import miuix.appcompat.app.AlertDialog;

public abstract class LoginErrorDialog {
    // Falls back to the message in the bundle, and to a toast when there is none
    public static void showLoginError(Activity activity, String str, Bundle bundle) {
        String str2 = null;
        if (TextUtils.isEmpty(str)) {
            if (bundle != null) {
                str2 = bundle.getString("loginLogoutPageProviderErrorMessage");
            }
        } else {
            str2 = str;
        }
        if (TextUtils.isEmpty(str2)) {
            ToastUtils.showToast(StringIds.loginError);
        } else {
            new AlertDialog.Builder(activity).setTitle(StringIds.loginError).setMessage(Html.fromHtml(str2, 0)).setPositiveButton(StringIds.confirm, null).create().show();
        }
    }
}
