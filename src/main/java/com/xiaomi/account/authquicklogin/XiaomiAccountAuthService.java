/*
 * Binds clients to a single IXiaomiAccountAuth stub that serves quick-login requests. Each
 * operation call runs handleOperation, which reads the operation name from the request key
 * "XM_A_Q_L_operation" and sends the calling UID and request to OAuthQuickLoginManager. The
 * manager's Bundle is then merged into the result. Any exception is turned into an UNKNOWN_ERROR
 * Bundle, so callers always get a Bundle back from operation.
 */
package com.xiaomi.account.authquicklogin;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import account.cloud.BuildInfo;
import common.Logger;

/** 免密登录服务端 */
public class XiaomiAccountAuthService extends Service {

    private static final String TAG = "XiaomiAccountAuthService";

    public static final String OPERATION_REGISTER_LOGIN_LISTENER = "registerLoginListener";

    public static final String OPERATION_GET_QUICK_LOGIN_INTENT = "getQuickLoginIntent";

    public static final String OPERATION_CANCEL_QUICK_LOGIN = "cancelQuickLogin";

    public static final String OPERATION_SILENT_LOGIN = "silentLogin";

    /**
     * One stub per service instance, returned for every bind.
     */
    private final IXiaomiAccountAuth.Stub mBinder = new XiaomiAccountAuthService.IXiaomiAccountAuthImpl();

    private class IXiaomiAccountAuthImpl extends IXiaomiAccountAuth.Stub {

        @Override
        public Bundle operation(Bundle request, IXiaomiAccountAuthResponse response) {
            Bundle result = null;
            try {
                // Anything thrown here, including the exception from a null request at
                // request.getString, ends up in the catch below.
                result = handleOperation(request, response);
            } catch (Exception e) {
                Logger.w(TAG, "handleOperation>>>exception", e);
                // 此处上面业务抛了异常，需要捕获处理，并返回Bundle信息给调用方
                result = new Bundle();
                result.putInt("XM_A_Q_L_code", AuthErrorCode.UNKNOWN_ERROR.code);
                // The message may be null if the exception has none.
                result.putString("XM_A_Q_L_message", e.getMessage());
            }
            return result;
        }

    }

    private Bundle handleOperation(Bundle request, IXiaomiAccountAuthResponse response) {
        Bundle result = new Bundle();
        String operationName = request.getString("XM_A_Q_L_operation");
        // Read inside the Binder call, so it identifies the remote caller whose request is being
        // handled.
        int callingUid = Binder.getCallingUid();

        Logger.i(TAG, "handleOperation>>>" + request);

        // International builds answer every operation with NOT_CN_ROM (10007) without checking the
        // name.
        if (BuildInfo.isInternationalBuild) {
            OAuthQuickLoginManager.getInstance().putResultCode(result, AuthErrorCode.NOT_CN_ROM);
        } else {
            if (OPERATION_GET_QUICK_LOGIN_INTENT.equals(operationName)) {
                // putAll merges the manager's Bundle into the still-empty result.
                result.putAll(OAuthQuickLoginManager.getInstance().getQuickLoginIntent(callingUid, request));
            } else if (OPERATION_REGISTER_LOGIN_LISTENER.equals(operationName)) {
                result.putAll(OAuthQuickLoginManager.getInstance().registerLoginListener(callingUid, request, response));
            } else if (OPERATION_CANCEL_QUICK_LOGIN.equals(operationName)) {
                result.putAll(OAuthQuickLoginManager.getInstance().cancelQuickLogin(callingUid, request));
            } else {
                // Any other name, including a missing one (null), gets UN_SUPPORT_OPERATION
                // (10004).
                OAuthQuickLoginManager.getInstance().putResultCode(result, AuthErrorCode.UN_SUPPORT_OPERATION);
            }
        }

        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the same stub whatever the intent.
        return mBinder;
    }

}
