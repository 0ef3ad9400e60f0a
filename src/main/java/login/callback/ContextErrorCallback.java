/*
 * Adapts v_2 to one abstract hook, onFailed(String), so a subclass only has to show a message.
 * Each error path builds that message from the held Context, using either a string resource or
 * LoginAndRegisterController.convertErrorCodeToMessage with errCode. The only shown path that
 * skips onFailed is onServerError with an Activity context.
 */
package login.callback;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.ui.utils.LoginAndRegisterController;
import com.xiaomi.passport.uicontroller.d_2.t_2;
import com.xiaomi.passport.uicontroller.d_2.v_2;

import resources.R;

/**
 * Provides default implementation for callback.
 */
public abstract class ContextErrorCallback implements v_2 {
    /**
     * Used both to resolve strings and to pick the onServerError path, so it must not be null;
     * passing an Activity changes where server errors go.
     */
    public final Context context;

    public ContextErrorCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onPhoneNumInvalid() {
        onFailed(context.getString(R.string.error_phone_num_invalid));
    }

    /**
     * desc is ignored here; an Activity context passes the pass-through info to PassThroughErrorHandler.handle, any other
     * context gets a message from errCode.
     */
    @Override
    public void onServerError(t_2 errCode, String desc, PassThroughErrorInfo passThroughErrorInfo) {
        Context context = this.context;
        if (context instanceof Activity) {
            PassThroughErrorHandler.handle((Activity)context, passThroughErrorInfo);
        } else {
            onFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
        }
    }

    @Override
    public void onError(t_2 errCode, String desc) {
        // desc is dropped; the message depends only on errCode.
        onFailed(LoginAndRegisterController.convertErrorCodeToMessage(context, errCode));
    }

    /**
     * Called for every handled failure except an onServerError that went to an Activity, so it
     * cannot be the sole place to detect failures.
     */
    public abstract void onFailed(String errorMessage);
}
