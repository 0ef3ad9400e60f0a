package errorhandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

/**
 * The app's way to show a server's pass-through error: a dialog with its title and message.
 */
public class ServerErrorHandler implements PassThroughErrorHandler.ErrorHandler {

    @Override
    public void showError(Activity activity, PassThroughErrorInfo errorInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(errorInfo.getMessage())
                .setPositiveButton(android.R.string.ok, null);
        if (!TextUtils.isEmpty(errorInfo.getTitle())) {
            builder.setTitle(errorInfo.getTitle());
        }
        builder.show();
    }
}
