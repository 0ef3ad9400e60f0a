package com.xiaomi.phonenum.procedure;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import com.xiaomi.phonenum.data.AccountCertification;
import com.xiaomi.phonenum.data.PlainPhoneNumber;
import com.xiaomi.phonenum.service.IAccountPhoneNumberManagerService;
import com.xiaomi.phonenum.service.IAccountPhoneNumberResponse;
import com.xiaomi.phonenum.utils.ServiceBindWaiter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Blocking client of the account app's phone-number service. Each call binds the service, asks,
 * waits for the answer and unbinds. On any failure the lists come back empty, never null. Not for
 * the main thread.
 */
public class AccountPhoneNumberManager {
    private static final String TAG = "AccountPhoneNumberManager";
    private static final String ACCOUNT_PACKAGE = "com.xiaomi.account";
    private static final String SERVICE_CLASS = "com.xiaomi.account.service.AccountPhoneNumberManagerService";
    private static final String RESULT_KEY = "result";
    private static final long RESPONSE_TIMEOUT_MILLIS = 30000;

    private interface Request {
        void send(IAccountPhoneNumberManagerService service, IAccountPhoneNumberResponse response) throws RemoteException;
    }

    public AccountCertification[] getAccountCertifications(Context context, String sid, AccountPhoneNumberSourceFlag flag) {
        Parcelable[] result = request(context, (service, response) -> service.getAccountCertifications(
                sid, context.getPackageName(), flag.sourceFlag, response, RESULT_KEY));
        AccountCertification[] certifications = new AccountCertification[result.length];
        for (int i = 0; i < result.length; i++) {
            certifications[i] = (AccountCertification) result[i];
        }
        return certifications;
    }

    public PlainPhoneNumber[] getPlainPhoneNumbers(Context context, String sid, AccountPhoneNumberSourceFlag flag) {
        Parcelable[] result = request(context, (service, response) -> service.getPlainPhoneNumbers(
                sid, context.getPackageName(), flag.sourceFlag, response, RESULT_KEY));
        PlainPhoneNumber[] numbers = new PlainPhoneNumber[result.length];
        for (int i = 0; i < result.length; i++) {
            numbers[i] = (PlainPhoneNumber) result[i];
        }
        return numbers;
    }

    public void invalidateAccountCertification(Context context, String sid, AccountCertification certification) {
        ServiceBindWaiter.ServiceBindResult bound = bind(context);
        if (bound == null) {
            return;
        }
        try {
            int code = IAccountPhoneNumberManagerService.Stub.asInterface(bound.binder)
                    .invalidateAccountCertification(sid, context.getPackageName(), certification);
            Log.i(TAG, "invalidateAccountCertification code=" + code);
        } catch (RemoteException e) {
            Log.w(TAG, "invalidateAccountCertification", e);
        } finally {
            bound.unbind(context);
        }
    }

    private static ServiceBindWaiter.ServiceBindResult bind(Context context) {
        Intent intent = new Intent().setClassName(ACCOUNT_PACKAGE, SERVICE_CLASS);
        try {
            return ServiceBindWaiter.bindAndWait(context, intent);
        } catch (ServiceBindWaiter.ServiceBindFailedException | ServiceBindWaiter.ServiceBindTimeoutException e) {
            Log.w(TAG, "bind", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return null;
    }

    private static Parcelable[] request(Context context, Request request) {
        ServiceBindWaiter.ServiceBindResult bound = bind(context);
        if (bound == null) {
            return new Parcelable[0];
        }
        final CountDownLatch answered = new CountDownLatch(1);
        final Parcelable[][] resultRef = new Parcelable[1][];
        IAccountPhoneNumberResponse response = new IAccountPhoneNumberResponse.Stub() {
            @Override
            public void onResult(Bundle result) {
                result.setClassLoader(AccountPhoneNumberManager.class.getClassLoader());
                resultRef[0] = result.getParcelableArray(RESULT_KEY);
                answered.countDown();
            }

            @Override
            public void onError(int code, String message) {
                Log.w(TAG, "service error " + code + ": " + message);
                answered.countDown();
            }
        };
        try {
            request.send(IAccountPhoneNumberManagerService.Stub.asInterface(bound.binder), response);
            answered.await(RESPONSE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (RemoteException | RuntimeException e) {
            Log.w(TAG, "request", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            bound.unbind(context);
        }
        return resultRef[0] == null ? new Parcelable[0] : resultRef[0];
    }
}
