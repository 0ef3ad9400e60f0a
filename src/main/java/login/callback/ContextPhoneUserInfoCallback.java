/*
 * Maps d0_2 phone user-info failures to the abstract onLoginFailed(String), with messages from
 * string resources or from errCode. Two of the token cases also write a log line after reporting.
 * A notification request launches an activity from the held Context instead of reporting failure,
 * and server errors on an Activity context go to PassThroughErrorHandler.
 */
package login.callback;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.accountmanager.j_2;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.uicontroller.d_2.d0_2;
import com.xiaomi.passport.uicontroller.d_2.t_2;

import account.error.ServerResponseException;
import common.Logger;
import resources.R;

/**
 * Provides default implementation for callback.
 */
public abstract class ContextPhoneUserInfoCallback implements d0_2 {
    private static final String TAG = "LoginPhoneUserInfoCallback";
    /**
     * Used for strings, for starting the notification activity and for the Activity check; it must
     * not be null.
     */
    public final Context context;

    protected ContextPhoneUserInfoCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onPhoneNumInvalid() {
        onLoginFailed(context.getString(R.string.error_phone_num_invalid));
    }

    @Override
    public void onActivatorTokenInvalid() {
        onLoginFailed(context.getString(R.string.error_tz_sign_invalid));
        // Logs only after onLoginFailed returns, so if the subclass throws, no log line is
        // written.
        Logger.log("LoginPhoneUserInfoCallback", "onActivatorTokenInvalid");
    }

    @Override
    public void onTzSignInvalid() {
        onLoginFailed(context.getString(R.string.error_tz_sign_invalid));
        // Uses the same message as onActivatorTokenInvalid; only the log text separates the two
        // cases.
        Logger.log("LoginPhoneUserInfoCallback", "onTzSignInvalid");
    }

    @Override
    public void onTicketOrTokenInvalid() {
        onLoginFailed(context.getString(R.string.error_ticket_invalid));
    }

    @Override
    public void onNeedNotification(String notificationUrl, ServerResponseException exception) {
        Context context = this.context;
        // Starts whatever j_2.B(context).a returns for the notification URL and the exception's
        // description, with null for the last two arguments; exception must not be null because
        // getDescription is called on it. onLoginFailed is not called here.
        context.startActivity(j_2.B(context).a(notificationUrl,
                exception.getDescription(), null, null));
    }

    @Override
    public void onServerError(t_2 errCode, PassThroughErrorInfo passThroughErrorInfo) {
        Context context = this.context;
        // Only an Activity context goes to PassThroughErrorHandler.handle; other contexts get a message built from errCode.
        if (context instanceof Activity) {
            PassThroughErrorHandler.handle((Activity)context, passThroughErrorInfo);
        } else {
            onLoginFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
        }
    }


    @Override
    public void onLoginFailed(t_2 errCode, String reason, boolean needToMfa) {
        // reason and needToMfa are dropped; errCode alone sets the message.
        onLoginFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
    }

    public abstract void onLoginFailed(String errorMessage);
}
