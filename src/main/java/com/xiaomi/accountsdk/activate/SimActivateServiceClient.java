/*
 * Runs SIM-activation token exchanges against a separate system service over Binder RPC, packing
 * arguments into a Bundle and reading the reply Bundle. Each public call first checks through
 * PackageManager that the service component resolves, then binds once to ask whether the named
 * function is supported (5 s wait), then binds again to invoke it (30 s wait). Each bind reports
 * through its own fresh future, and the calling thread blocks on that future until it completes or
 * times out. A missing service, an unsupported function, a failure or a timeout all yield null
 * rather than an exception.
 */
package com.xiaomi.accountsdk.activate;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.MiuiActivatorInfo;
import com.xiaomi.accountsdk.futureservice.ClientFuture;
import com.xiaomi.accountsdk.futureservice.ServerServiceConnector;
import com.xiaomi.accountsdk.futureservice.SimpleClientFuture;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.simactivate.ISimActivateService;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SimActivateServiceClient {
    private static final String TAG = "SimActivateServiceClient";
    private static final int DEFAULT_TIMEOUT_MILLIS = 30 * 1000;
    private static final int SHORT_TIMEOUT_MILLIS = 5 * 1000;

    private static final String FUNCTION_EXCHANGE_PHONE_TOKEN_BY_ACTIVATED_PHONE =
        "exchangePhoneTokenByActivatedPhone";
    private static final String FUNCTION_EXCHANGE_ACTIVATOR_TOKEN_BY_PHONE_TOKEN =
        "exchangeActivatorTokenByPhoneToken";

    // rpc params
    private static final String KEY_PHONE = "phone";
    private static final String KEY_TRACE_ID = "traceId";
    private static final String KEY_SIM_ID = "simId";
    private static final String KEY_SLOT_ID = "slotId";
    private static final String KEY_PHONE_TOKEN = "phoneToken";
    private static final String KEY_ICC_ID = "iccId";
    private static final String KEY_MCC_MNC = "mccmnc";

    // rpc responses
    private static final String KEY_PHONE_HASH = "phoneHash";
    private static final String KEY_ACTIVATOR_TOKEN = "activatorToken";
    private static final String KEY_TEMP_PHONE_TOKEN = "tempPhoneToken";
    private static final String KEY_NEED_VERIFY = "needVerify";
    private static final String KEY_IS_VERIFIED = "isVerified";

    /**
     * isSupported returns an int, and any value other than this one counts as supported.
     */
    private static final int NOT_SUPPORTED = 0;

    private SimActivateServiceClient() {
    }

    /**
     * Sends the phone, traceId, slot index and SIM id, then wraps the reply's phoneToken. The
     * token itself may be null if the reply lacks it. The whole result is null when
     * checkSupportAndInvokeRpc returns null.
     */
    public static PhoneTokenResult exchangePhoneTokenByActivatedPhoneRpc(Context context,
            MiuiActivatorInfo activatorInfo, String traceId) {


        Bundle bundle = new Bundle();

        bundle.putString(KEY_PHONE, activatorInfo.phone);

        bundle.putString(KEY_TRACE_ID, traceId);

        bundle.putInt(KEY_SLOT_ID, activatorInfo.simIndex);

        bundle.putString(KEY_SIM_ID, activatorInfo.simId);

        Bundle result = checkSupportAndInvokeRpc(context, FUNCTION_EXCHANGE_PHONE_TOKEN_BY_ACTIVATED_PHONE,
                bundle,
                DEFAULT_TIMEOUT_MILLIS);
        if (result != null) {
            String phoneToken = result.getString(KEY_PHONE_TOKEN);
            return new PhoneTokenResult(phoneToken);
        }
        return null;
    }

    /**
     * Trades a phone token for an activator token, sending the same identifying fields as the
     * phone-token call plus the token. Returns null under the same conditions as that call.
     */
    public static ActivatorPhoneInfo exchangeActivatorTokenByPhoneTokenRpc(Context context,
            MiuiActivatorInfo activatorInfo,
            String phoneToken, String traceId) {
        Bundle bundle = new Bundle();

        bundle.putString(KEY_PHONE, activatorInfo.phone);

        bundle.putString(KEY_PHONE_TOKEN, phoneToken);

        bundle.putString(KEY_TRACE_ID, traceId);

        bundle.putInt(KEY_SLOT_ID, activatorInfo.simIndex);

        bundle.putString(KEY_SIM_ID, activatorInfo.simId);

        Bundle result = checkSupportAndInvokeRpc(context,
                FUNCTION_EXCHANGE_ACTIVATOR_TOKEN_BY_PHONE_TOKEN,
                bundle,
                DEFAULT_TIMEOUT_MILLIS);
        if (result != null) {
            String activatorToken = result.getString(KEY_ACTIVATOR_TOKEN);
            String phoneHash = result.getString(KEY_PHONE_HASH);
            // Missing flags are read as needing verification and not yet verified.
            boolean needVerify = result.getBoolean(KEY_NEED_VERIFY, true);
            boolean isVerified = result.getBoolean(KEY_IS_VERIFIED, false);
            return new ActivatorPhoneInfo.Builder().
                    activatorToken(activatorToken).
                    slotId(activatorInfo.simIndex).
                    phoneHash(phoneHash).
                    needVerify(needVerify).
                    isVerified(isVerified).build();
        }
        return null;
    }

    /**
     * Returns null without invoking when isFunctionSupported says no. Otherwise it binds a
     * connector whose work calls the generic invoke(functionName, args) and waits up to timeout
     * milliseconds for the reply. Interruption, execution failure and timeout are logged and
     * turned into null.
     */
    private static Bundle checkSupportAndInvokeRpc(Context context, final String functionName, final Bundle args,
            long timeout) {
        if (!isFunctionSupported(context, functionName)) {
            AccountLog.e(TAG, functionName + " is not supported");
            return null;
        }
        ClientFuture<Bundle, Bundle> future = new SimpleClientFuture<>();
        // The anonymous connector captures functionName and args, which is why they are final. The
        // future is handed to it as its result listener, and that is what get() below waits on.
        ConnectorBase<Bundle> connector = new ConnectorBase<Bundle>(context, future) {
            @Override
            protected Bundle callServiceWork() throws RemoteException {
                return getIService().invoke(functionName, args);
            }
        };
        connector.bind();
        try {
            return future.get(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            AccountLog.e(TAG, functionName, e);
            return null;
        }
    }

    /**
     * Returns false without binding at all when the component does not resolve. Otherwise it asks
     * the service itself, and a failure or a wait longer than 5 s counts as unsupported.
     */
    private static boolean isFunctionSupported(Context context, String function) {


        if (!checkServiceAvailable(context)) {
            AccountLog.w(TAG, "checkServiceAvailable: false");
            AccountLog.w(TAG, "isFunctionSupported: false");
            return false;
        }

        ClientFuture<Boolean, Boolean> future = new SimpleClientFuture<>();
        ConnectorBase<Boolean> connector = new ConnectorBase<Boolean>(context, future) {
            @Override
            protected Boolean callServiceWork() throws RemoteException {
                return getIService().isSupported(function, null) != NOT_SUPPORTED;
            }
        };
        connector.bind();

        try {
            boolean supported = future.get(SHORT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            AccountLog.i(TAG, "isSupported=" + supported);
            return supported;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            AccountLog.e(TAG, "isFunctionSupported", e);
            return false;
        }
    }

    /**
     * Queries the same action and package that ConnectorBase binds to, with flags 0. Returns true
     * only when the list is non-empty and its first entry is non-null.
     */
    private static boolean checkServiceAvailable(Context context) {
        boolean available = false;
        Intent intent = new Intent("com.xiaomi.simactivate.service.action.SimActivateService");
        intent.setPackage("com.xiaomi.simactivate.service");
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> services = packageManager.queryIntentServices(intent, 0);
        if (services != null && !services.isEmpty()) {
            ResolveInfo resolveInfo = services.get(0);
            if (resolveInfo != null) {
                available = true;
            }
        }
        if (!available) {
            AccountLog.w(TAG, "component not found");
            return false;
        }
        return true;
    }

    /**
     * Shared binding setup that fixes the service action and package. The same type T serves as
     * both result types of ServerServiceConnector, so subclasses supply only callServiceWork.
     */
    private static abstract class ConnectorBase<T> extends ServerServiceConnector<ISimActivateService, T, T> {
        private ConnectorBase(Context context, ClientFuture<T, T> resultListener) {
            super(context, "com.xiaomi.simactivate.service.action.SimActivateService",
                    "com.xiaomi.simactivate.service", resultListener);
        }

        @Override
        protected final ISimActivateService binderToServiceType(IBinder binder) {
            return ISimActivateService.Stub.asInterface(binder);
        }
    }
}
