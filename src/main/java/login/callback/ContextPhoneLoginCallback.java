/*
 * Maps each d0_2 phone-login failure to the abstract onLoginFailed(String). Each fixed case reads
 * its own string resource, while errCode-based cases go through
 * LoginAndRegisterController.convertErrorCodeToMessage with the held Context. Server errors on an
 * Activity context are handed to PassThroughErrorHandler and never reach the hook.
 */
package login.callback;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.uicontroller.d_2.d0_2;
import com.xiaomi.passport.uicontroller.d_2.t_2;

import resources.R;

/**
 * Provides default implementation for callback.
 */
public abstract class ContextPhoneLoginCallback implements d0_2 {
    /**
     * Needed for every message lookup and for the Activity check; it must not be null.
     */
    public final Context context;

    protected ContextPhoneLoginCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onPhoneNumInvalid() {
        onLoginFailed(context.getString(R.string.error_phone_num_invalid));
    }

    @Override
    public void onActivatorTokenInvalid() {
        // Uses the same error_tz_sign_invalid text as onTzSignInvalid, so the user cannot tell
        // these two cases apart from the message alone.
        onLoginFailed(context.getString(R.string.error_tz_sign_invalid));
    }

    @Override
    public void onTzSignInvalid() {
        onLoginFailed(context.getString(R.string.error_tz_sign_invalid));
    }

    @Override
    public void onTicketOrTokenInvalid() {
        // Reached when the ticket or token is rejected, and shows error_ticket_invalid instead of
        // a code-derived message.
        onLoginFailed(context.getString(R.string.error_ticket_invalid));
    }

    @Override
    public void onServerError(t_2 errCode, PassThroughErrorInfo passThroughErrorInfo) {
        Context context = this.context;
        // Only an Activity context goes to PassThroughErrorHandler.handle; other contexts fall back to a message from
        // errCode.
        if (context instanceof Activity) {
            PassThroughErrorHandler.handle((Activity)context, passThroughErrorInfo);
        } else {
            onLoginFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
        }
    }


    @Override
    public void onLoginFailed(t_2 errCode, String reason, boolean needToMfa) {
        // reason and needToMfa are ignored, so an MFA requirement reaches the subclass only as a
        // generic message built from errCode.
        onLoginFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
    }

    /**
     * Receives every failure message except a server error handled by an Activity.
     */
    public abstract void onLoginFailed(String errorMessage);
}
