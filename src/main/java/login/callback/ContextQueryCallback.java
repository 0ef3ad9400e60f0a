/*
 * Adapts x_2 so that a phone lookup ends in one of two abstract hooks. All three phone-status
 * outcomes become onQuerySuccessful(RegisterUserInfo), and failures become onQueryFailed(String)
 * with a message from a string resource or from errCode. Server errors on an Activity context go
 * to PassThroughErrorHandler and call neither hook.
 */
package login.callback;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.uicontroller.d_2.t_2;
import com.xiaomi.passport.uicontroller.d_2.x_2;

import resources.R;

/**
 * Provides default implementation for callback.
 */
public abstract class ContextQueryCallback implements x_2 {
    /**
     * Used for message lookup and for the Activity check; it must not be null.
     */
    public final Context context;

    public ContextQueryCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onPhoneNumInvalid() {
        onQueryFailed(context.getString(R.string.error_phone_num_invalid));
    }

    @Override
    public void onTicketOrTokenInvalid() {
        // An invalid ticket or token counts as a failed query, not as a phone status.
        onQueryFailed(context.getString(R.string.error_ticket_invalid));
    }

    @Override
    public void onServerError(t_2 errCode, PassThroughErrorInfo passThroughErrorInfo) {
        Context context = this.context;
        // Only an Activity context goes to PassThroughErrorHandler.handle; other contexts report failure through
        // onQueryFailed(String).
        if (context instanceof Activity) {
            PassThroughErrorHandler.handle((Activity)context, passThroughErrorInfo);
        } else {
            onQueryFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
        }
    }

    @Override
    public void onQueryFailed(t_2 errCode, String desc) {
        // desc is ignored; errCode alone decides the message.
        onQueryFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
    }

    /**
     * Receives the same RegisterUserInfo from each of the three status callbacks below, so to tell
     * recycled, probably recycled and not-recycled phones apart a subclass must override those
     * callbacks.
     */
    public abstract void onQuerySuccessful(RegisterUserInfo userInfo);

    public abstract void onQueryFailed(String errMsg);


    @Override
    public void onNotRecycledRegisteredPhone(RegisterUserInfo registerUserInfo) {
        // Forwards the info as-is; the three status methods differ only in name here.
        onQuerySuccessful(registerUserInfo);
    }

    @Override
    public void onProbablyRecycleRegisteredPhone(RegisterUserInfo registerUserInfo) {
        onQuerySuccessful(registerUserInfo);
    }

    @Override
    public void onRecycledOrNotRegisteredPhone(RegisterUserInfo registerUserInfo) {
        onQuerySuccessful(registerUserInfo);
    }
}
