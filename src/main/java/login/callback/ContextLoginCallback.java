/*
 * Adapts u_2 so that login failures reach one abstract hook, onLoginFailed(String), with a message
 * resolved from errCode through the held Context. Step-two login is refused outright, and server
 * errors on an Activity context go to PassThroughErrorHandler instead of the hook.
 */
package login.callback;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.uicontroller.d_2.t_2;
import com.xiaomi.passport.uicontroller.d_2.u_2;

/**
 * Provides default implementation for callback.
 */
public abstract class ContextLoginCallback implements u_2 {
    /**
     * Drives both message lookup and the Activity check in onServerError; it must not be null.
     */
    public final Context context;

    public ContextLoginCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onLoginByStep2(Step2LoginParams step2LoginParams) {
        // Any step-two login that reaches this base throws IllegalStateException, so a subclass
        // whose flow can produce one must override this method.
        throw new IllegalStateException("should never happens");
    }

    @Override
    public void onServerError(t_2 errCode, PassThroughErrorInfo passThroughErrorInfo) {
        Context context = this.context;
        // Only an Activity context goes to PassThroughErrorHandler.handle; other contexts get a localized message through
        // onLoginFailed instead.
        if (context instanceof Activity) {
            PassThroughErrorHandler.handle((Activity)context, passThroughErrorInfo);
        } else {
            onLoginFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
        }
    }

    @Override
    public void onLoginFailed(t_2 errCode, String reason, boolean needToMfa) {
        // reason and needToMfa are dropped; only errCode chooses the message, so a subclass that
        // needs the MFA flag must override this overload.
        onLoginFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
    }

    /**
     * Receives every failure message except a server error handled by an Activity.
     */
    public abstract void onLoginFailed(String errorMessage);
}
