/*
 * Produces an AccountCertification for a SIM subscription by talking to the SIM activation service
 * over a bound AIDL interface. fetch first resolves the activated phone number and hashed SIM id
 * through ActivationSimHelper, binds the service and waits, then tries a cached PhoneToken; if it
 * is absent or rejected, it exchanges number and SIM id for a fresh token, caches it and tries
 * once more. Both exchanges go through invokeService, and the binding is released in a finally
 * once the token steps begin.
 */
package app.phone;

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

import common.Logger;

public class ActivationAccountCertificationFetcher implements IAccountCertificationFetcher {
    @Override
    public AccountCertification fetch(Context context, int subId) throws AccountCertificationFetchException {
        ActivationSimHelper.ActivationSimInfo activationSimInfo;
        try {
            // 查找subId对应的激活sim卡信息，失败时抛出异常。
            activationSimInfo = ActivationSimHelper.getActivationSimInfo(context, subId);
        } catch (ActivationSimHelper.ActivationSimException e) {
            // Every lookup failure (no matching slot, hash mismatch, empty number) is wrapped, so
            // callers only see AccountCertificationFetchException.
            throw new AccountCertificationFetchException(e);
        }

        // The explicit package limits the bind to the activation service app instead of any app
        // that answers this action.
        Intent intent = new Intent("com.xiaomi.simactivate.service.action.SimActivateService");
        intent.setPackage("com.xiaomi.simactivate.service");

        // Stays null only if bindAndWait fails, and every such failure throws before the finally
        // that calls result.unbind, so that call never sees null.
        ServiceBindWaiter.ServiceBindResult result = null;
        ISimActivateService simActivateService;
        try {
            result = ServiceBindWaiter.bindAndWait(context, intent);
            simActivateService = ISimActivateService.Stub.asInterface(result.binder);
        } catch (ServiceBindWaiter.ServiceBindFailedException e) {
            throw new AccountCertificationFetchException(e);
        } catch (ServiceBindWaiter.ServiceBindTimeoutException e) {
            throw new AccountCertificationFetchException(e);
        } catch (InterruptedException e) {
            throw new AccountCertificationFetchException(e);
        }

        try {
            // 从本地缓存中取PhoneToken。
            String phoneToken = PhoneTokenCache.get(context, subId);

            // A rejected cached token is not fatal: the catch below falls through to fetch a new
            // one, so a fetch makes at most two certification exchanges.
            if (!TextUtils.isEmpty(phoneToken)) {
                Logger.info("ActivationAccountCertificationFetcher", "get account certification with local phone token");
                // 如果本地存了PhoneToken，先用它换取凭证，失败时重新获取PhoneToken。

                try {
                    // 通过本地存的PhoneToken换取activatorToken和phoneHash
                    return getCertificationByPhoneToken(
                        simActivateService,
                        subId,
                        activationSimInfo.phoneNumber,
                        activationSimInfo.hashedSimId,
                        phoneToken
                    );
                } catch (AccountCertificationFetchException e) {
                    // choose to ignore, invalid phone token
                    Logger.info("ActivationAccountCertificationFetcher", "fail to get activatorToken with local phoneToken, invalidate and retry");
                }
            }

            // 通过phoneNumber和hashedSimId取phoneToken
            phoneToken = exchangePhoneToken(
                simActivateService,
                activationSimInfo.phoneNumber,
                activationSimInfo.hashedSimId
            );
            // The new token is cached before it is used, so it stays stored even if the following
            // certification exchange fails.
            PhoneTokenCache.put(context, subId, phoneToken);

            // 通过更新后的phoneToken换取activatorToken和phoneHash
            return getCertificationByPhoneToken(
                simActivateService,
                subId,
                activationSimInfo.phoneNumber,
                activationSimInfo.hashedSimId,
                phoneToken
            );
        } finally {
            result.unbind(context);
        }
    }

    /**
     * Both exchanges pass through here: the service is first asked whether it supports the
     * function for this request, with 0 meaning unsupported, and only then invoked; a
     * RemoteException from either call becomes AccountCertificationFetchException.
     */
    private Bundle invokeService(ISimActivateService simActivateService, String function, Bundle request) throws AccountCertificationFetchException {
        try {
            if (simActivateService.isSupported(function, request) == 0) {
                throw new AccountCertificationFetchException("function " + function + " not support");
            }

            return simActivateService.invoke(function, request);
        } catch (RemoteException e) {
            throw new AccountCertificationFetchException(e);
        }
    }

    /**
     * Only a null response is rejected here, so a response without phoneHash or activatorToken
     * still yields a certification whose missing fields are null.
     */
    private AccountCertification getCertificationByPhoneToken(
            ISimActivateService simActivateService, int subId,
            String phoneNumber, String hashedSimId, String phoneToken
    ) throws AccountCertificationFetchException {
        Bundle request = new Bundle();
        request.putString("phone", phoneNumber);
        request.putString("simId", hashedSimId);
        request.putString("phoneToken", phoneToken);
        request.putString("traceId", TraceId.any());
        Bundle response = invokeService(simActivateService, "exchangeActivatorTokenByPhoneToken", request);

        if (response == null) {
            throw new AccountCertificationFetchException("getRemoteAccountCertification result=null");
        }

        String phoneHash = response.getString("phoneHash");
        String activatorToken = response.getString("activatorToken");

        return new AccountCertification(subId, phoneHash, activatorToken, null);
    }

    /**
     * Unlike the certification exchange, an empty token is rejected here, so fetch never caches an
     * empty value.
     */
    private String exchangePhoneToken(ISimActivateService simActivateService, String phoneNumber, String hashedSimId) throws AccountCertificationFetchException {
        Bundle request = new Bundle();
        request.putString("phone", phoneNumber);
        request.putString("simId", hashedSimId);
        request.putString("traceId", TraceId.any());
        Bundle response = invokeService(simActivateService, "exchangePhoneTokenByActivatedPhone", request);

        if (response == null) {
            throw new AccountCertificationFetchException("invoke exchangePhoneTokenByActivatedPhone result is null");
        }

        String phoneToken = response.getString("phoneToken");

        if (TextUtils.isEmpty(phoneToken)) {
            throw new AccountCertificationFetchException("get a empty result phone token");
        }

        return phoneToken;
    }
}
