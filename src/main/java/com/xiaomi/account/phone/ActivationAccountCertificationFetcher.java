/*
 * Builds an account certification for one SIM subscription. It first reads the activated phone
 * number and hashed SIM id for that subId, then binds to an external SIM activation service and
 * exchanges a phone token for a phone hash and activator token through the service's invoke RPC. A
 * phone token cached per subId is tried first; if that exchange fails, a new token is requested,
 * cached, and exchanged. The service binding is released in a finally block whichever way stages 3
 * and 4 end, and every failure reaches callers as AccountCertificationFetchException.
 */
package com.xiaomi.account.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.data.PhoneTokenCache;
import com.xiaomi.phonenum.procedure.cert.AccountCertificationFetchException;
import com.xiaomi.phonenum.procedure.cert.IAccountCertificationFetcher;
import com.xiaomi.phonenum.utils.ServiceBindWaiter;
import com.xiaomi.phonenum.utils.TraceId;
import com.xiaomi.simactivate.ISimActivateService;

import miui.cloud.common.XLogger;

public class ActivationAccountCertificationFetcher implements IAccountCertificationFetcher {

    private static final String TAG = "ActivationAccountCertificationFetcher";

    private static final String ACTION_ACTIVATION_EXCHANGE_SERVICE =
            "com.xiaomi.simactivate.service.action.SimActivateService";
    private static final String PACKAGE_ACTIVATION_EXCHANGE_SERVICE =
            "com.xiaomi.simactivate.service";

    private static final String FUNCTION_EXCHANGE_PHONE_TOKEN_BY_ACTIVATED_PHONE =
            "exchangePhoneTokenByActivatedPhone";
    private static final String BUNDLE_EXTRA_STRING_PHONE = "phone";
    private static final String BUNDLE_EXTRA_STRING_SIM_ID = "simId";
    private static final String BUNDLE_EXTRA_STRING_TRACE_ID = "traceId";
    private static final String BUNDLE_EXTRA_STRING_PHONE_TOKEN = "phoneToken";

    private static final String FUNCTION_EXCHANGE_ACTIVATOR_TOKEN_BY_PHONE_TOKEN =
            "exchangeActivatorTokenByPhoneToken";
    private static final String BUNDLE_EXTRA_STRING_PHONE_HASH = "phoneHash";
    private static final String BUNDLE_EXTRA_STRING_ACTIVATOR_TOKEN = "activatorToken";

    /**
     * Waits on activation info and on the service binding, as InterruptedException shows, so it
     * should be called off the main thread; it returns only a certification or throws.
     */
    @Override
    public AccountCertification fetch(
            Context context, int subId) throws AccountCertificationFetchException {
        // stage 1 get phoneNumber
        ActivationSimPhoneNumberGetter.ActivationSimPhoneNumber result;
        try {
            // Any failure here, such as the SIM not being in a slot or a hash mismatch, stops the
            // fetch before any service is bound.
            result = ActivationSimPhoneNumberGetter.syncGet(context, subId);
        } catch (ActivationSimPhoneNumberGetter.ActivationSimPhoneNumberGetException e) {
            throw new AccountCertificationFetchException(e);
        }

        // stage 2 bind service
        Intent intent = new Intent(ACTION_ACTIVATION_EXCHANGE_SERVICE);
        // Setting the package makes the intent explicit, so only that package's service can answer
        // the bind.
        intent.setPackage(PACKAGE_ACTIVATION_EXCHANGE_SERVICE);
        ISimActivateService service;
        ServiceBindWaiter.ServiceBindResult bindResult;
        try {
            // The three bind failures are all wrapped the same way; since each catch rethrows,
            // bindResult is always assigned once control reaches the try below.
            bindResult = ServiceBindWaiter.bindAndWait(context, intent);
            service = ISimActivateService.Stub.asInterface(bindResult.binder);
        } catch (ServiceBindWaiter.ServiceBindFailedException e) {
            throw new AccountCertificationFetchException(e);
        } catch (ServiceBindWaiter.ServiceBindTimeoutException e) {
            throw new AccountCertificationFetchException(e);
        } catch (InterruptedException e) {
            throw new AccountCertificationFetchException(e);
        }

        try {
            // stage 3 get local phone token cache
            String localPhoneToken = PhoneTokenCache.get(context, subId);
            if (!TextUtils.isEmpty(localPhoneToken)) {
                XLogger.logi(TAG, "get account certification with local phone token");
                try {
                    // A failure with the cached token is taken to mean it may have expired and is
                    // only logged; the stale value stays in the cache until the put below
                    // overwrites it. A failure in stage 4 propagates to the caller.
                    return getRemoteAccountCertification(
                            service, subId, result.plainPhoneNumber, result.hashedSimId, localPhoneToken);
                } catch (AccountCertificationFetchException e) {
                    // maybe local phone token has expired, fallback to next stage
                    XLogger.logi(TAG, "fail to get activatorToken with local phoneToken, invalidate and retry");
                }
            }

            // stage 4 get account certification with remote phone token
            String remotePhoneToken = getRemotePhoneToken(
                    service, result.plainPhoneNumber, result.hashedSimId);
            // The token is cached before the second exchange, so it is kept even if that exchange
            // then fails.
            PhoneTokenCache.put(context, subId, remotePhoneToken);
            return getRemoteAccountCertification(
                    service, subId, result.plainPhoneNumber, result.hashedSimId, remotePhoneToken);
        } finally {
            // Unbinds whether stages 3 and 4 return or throw; it is outside the bind try, so it
            // never runs for a failed bind.
            bindResult.unbind(context);
        }
    }

    /**
     * Requests a new phone token for the phone number and hashed SIM id, with a fresh trace id,
     * and rejects a null reply bundle or an empty token.
     */
    private String getRemotePhoneToken(
            ISimActivateService service,
            String plainPhoneNumber,
            String simId) throws AccountCertificationFetchException {
        Bundle argument = new Bundle();
        argument.putString(BUNDLE_EXTRA_STRING_PHONE, plainPhoneNumber);
        argument.putString(BUNDLE_EXTRA_STRING_SIM_ID, simId);
        argument.putString(BUNDLE_EXTRA_STRING_TRACE_ID, TraceId.any());

        Bundle result = checkSupportAndInvokeRpc(
                service, FUNCTION_EXCHANGE_PHONE_TOKEN_BY_ACTIVATED_PHONE, argument);
        if (result == null) {
            throw new AccountCertificationFetchException(
                    "invoke " + FUNCTION_EXCHANGE_PHONE_TOKEN_BY_ACTIVATED_PHONE + " result is null");
        }

        String phoneToken = result.getString(BUNDLE_EXTRA_STRING_PHONE_TOKEN);
        if (TextUtils.isEmpty(phoneToken)) {
            throw new AccountCertificationFetchException("get a empty result phone token");
        }
        return phoneToken;
    }

    /**
     * Exchanges a phone token for the phone hash and activator token. Only a null reply bundle is
     * rejected; the two strings are passed into the certification as returned, and its last
     * argument is null.
     */
    private AccountCertification getRemoteAccountCertification(
            ISimActivateService service, int subId,
            String plainPhoneNumber, String hashedSimId, String phoneToken) throws AccountCertificationFetchException {
        Bundle argument = new Bundle();
        argument.putString(BUNDLE_EXTRA_STRING_PHONE, plainPhoneNumber);
        argument.putString(BUNDLE_EXTRA_STRING_SIM_ID, hashedSimId);
        argument.putString(BUNDLE_EXTRA_STRING_PHONE_TOKEN, phoneToken);
        argument.putString(BUNDLE_EXTRA_STRING_TRACE_ID, TraceId.any());

        Bundle result = checkSupportAndInvokeRpc(
                service, FUNCTION_EXCHANGE_ACTIVATOR_TOKEN_BY_PHONE_TOKEN, argument);
        if (result == null) {
            throw new AccountCertificationFetchException("getRemoteAccountCertification result=null");
        }

        String phoneHash = result.getString(BUNDLE_EXTRA_STRING_PHONE_HASH);
        String activatorToken = result.getString(BUNDLE_EXTRA_STRING_ACTIVATOR_TOKEN);
        return new AccountCertification(subId, phoneHash, activatorToken, null);
    }

    /**
     * Shared RPC path: checks support for the named function with the same bundle, then invokes
     * it, wrapping RemoteException. The returned bundle may be null, and callers check for that.
     */
    private Bundle checkSupportAndInvokeRpc(
            ISimActivateService service,
            String function,
            Bundle bundle) throws AccountCertificationFetchException {
        try {
            // A return of 0 means the function is not supported; any other value lets the call go
            // ahead.
            if (service.isSupported(function, bundle) == 0) {
                throw new AccountCertificationFetchException("function " + function + " not support");
            }
            return service.invoke(function, bundle);
        } catch (RemoteException e) {
            throw new AccountCertificationFetchException(e);
        }
    }

}
