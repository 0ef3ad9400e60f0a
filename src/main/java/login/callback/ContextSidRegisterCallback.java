/*
 * Adapts w_2 for a registration tied to one sid. Failures reach the abstract
 * onRegisterFailed(String) with a message from a string resource or from errCode. An expired token
 * also reopens the register page for the same sid, and server errors on an Activity context go to
 * PassThroughErrorHandler without calling the hook.
 */
package login.callback;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.ui.utils.PassportPageIntent;
import com.xiaomi.passport.uicontroller.d_2.t_2;
import com.xiaomi.passport.uicontroller.d_2.w_2;

import resources.R;

/**
 * Provides default implementation for callback.
 */
public abstract class ContextSidRegisterCallback implements w_2 {
    public final Context context;
    /**
     * Passed to PassportPageIntent.getRegisterPageIntent on token expiry, so the reopened register
     * page targets the same sid.
     */
    public final String sid;

    public ContextSidRegisterCallback(Context context,
            String sid) {
        this.context = context;
        this.sid = sid;
    }

    @Override
    public void onTokenExpired() {
        // Reports the failure first and then starts a fresh register page with two null extras, so
        // the subclass sees the failure before the new page launches.
        onRegisterFailed(this.context.getString(R.string.error_token_expired));
        Context context = this.context;
        context.startActivity(PassportPageIntent.getRegisterPageIntent(context, sid, null, null));
    }

    @Override
    public void onRegisterReachLimit() {
        // Hitting the register limit is shown with the error_phone_already_exists_abroad text, not
        // a code-derived message.
        onRegisterFailed(context.getString(R.string.error_phone_already_exists_abroad));
    }

    @Override
    public void onServerError(t_2 errCode, PassThroughErrorInfo passThroughErrorInfo) {
        Context context = this.context;
        // Only an Activity context goes to PassThroughErrorHandler.handle; other contexts get a message from errCode.
        if (context instanceof Activity) {
            PassThroughErrorHandler.handle((Activity)context, passThroughErrorInfo);
        } else {
            onRegisterFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
        }
    }

    @Override
    public void onRegisterFailed(t_2 errCode, String reason) {
        // reason is ignored; the message comes from errCode only.
        onRegisterFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
    }

    public abstract void onRegisterFailed(String errorMessage);
}
