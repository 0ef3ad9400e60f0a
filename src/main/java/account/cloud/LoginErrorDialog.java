/*
 * Shows a login failure to the user, as an alert dialog when a message is available and as a toast
 * otherwise.
 */
package account.cloud;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.xiaomi.account.StringIds;

import miuix.appcompat.app.AlertDialog;

public abstract class LoginErrorDialog {
    // Falls back to the message in the bundle, and to a toast when there is none
    public static void showLoginError(Activity activity, String errorMessage, Bundle bundle) {
        String message = null;
        // A non-empty errorMessage always wins; the bundle is read only when it is empty, and a
        // null bundle leads straight to the toast.
        if (TextUtils.isEmpty(errorMessage)) {
            if (bundle != null) {
                message = bundle.getString("loginLogoutPageProviderErrorMessage");
            }
        } else {
            message = errorMessage;
        }
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showToast(StringIds.loginError);
        } else {
            // The message is parsed as legacy HTML, so tags are rendered as formatting rather than
            // shown as text; the single confirm button only dismisses the dialog.
            new AlertDialog.Builder(activity).setTitle(StringIds.loginError).setMessage(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)).setPositiveButton(StringIds.confirm, null).create().show();
        }
    }
}
