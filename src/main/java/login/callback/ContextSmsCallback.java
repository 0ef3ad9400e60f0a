/*
 * Adapts a0_2 for an SMS code request, reducing it to two abstract hooks. A successful send passes
 * its countdown to onRequestSuccessful, and every other outcome reports a message to
 * onRequestFailed, taken from a string resource or from errCode. The exception is a server error
 * on an Activity context, which goes to PassThroughErrorHandler and calls neither hook.
 */
package login.callback;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.uicontroller.d_2.a0_2;
import com.xiaomi.passport.uicontroller.d_2.t_2;

import resources.R;

/**
 * Provides default implementation for callback.
 */
public abstract class ContextSmsCallback implements a0_2 {
    /**
     * Used for message lookup and for the Activity check; it must not be null.
     */
    public final Context context;

    public ContextSmsCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onPhoneNumInvalid() {
        onRequestFailed(context.getString(R.string.error_phone_num_invalid));
    }

    @Override
    public void onActivatorTokenExpired() {
        onRequestFailed(context.getString(R.string.activator_token_expired));
    }

    @Override
    public void onSMSReachLimit() {
        // Reaching the SMS limit is reported as a failure with a fixed resource message.
        onRequestFailed(context.getString(R.string.error_sms_reach_limit));
    }

    @Override
    public void onSentSuccess(int countDownTime) {
        // Passes countDownTime through unchanged, e.g. 60 arrives at onRequestSuccessful as 60.
        onRequestSuccessful(countDownTime);
    }

    @Override
    public void onSentFailed(t_2 errCode, String reason) {
        // reason is dropped; errCode alone picks the message.
        onRequestFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
    }

    /**
     * reason is ignored; only an Activity context goes to PassThroughErrorHandler.handle, others get a message from errCode
     * via onRequestFailed.
     */
    @Override
    public void onServerError(t_2 errCode, String reason, PassThroughErrorInfo passThroughErrorInfo) {
        Context context = this.context;
        if (context instanceof Activity) {
            PassThroughErrorHandler.handle((Activity)context, passThroughErrorInfo);
        } else {
            onRequestFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
        }
    }

    public abstract void onRequestSuccessful(int countDownTime);

    /**
     * Receives every failure message except a server error handled by an Activity.
     */
    public abstract void onRequestFailed(String errorMessage);
}
