/*
 * Requests a verification code for a phone number or email bound to the account on a background
 * thread, then reports success or an error code to a callback on the main thread. doInBackground
 * builds passport info, calls the send request and turns each failure into an integer code.
 * onPostExecute wraps that code in AsyncTaskResult and picks onSuccess or onFail. A null result,
 * from a missing context, callback or passport info, ends the task without calling the callback.
 */
package com.xiaomi.account.task;

import android.content.Context;
import android.os.AsyncTask;

import com.xiaomi.account.data.AsyncTaskResult;
import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.BindingType;
import com.xiaomi.accountsdk.account.exception.InvalidBindAddressException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.data.XMPassportInfo;

import java.io.IOException;

/**
 * 为账户绑定的另一个地址获取验证码
 */
public class SendBindedVerifyCodeTask extends AsyncTask<Void, Void, Integer> {

    private final String TAG = "SendBindedVerifyCodeTas";

    private Context mContext;
    private String mAddress;

    private SendVerifyCodeCallBack mCallBack;
    private BindingType mBindingType;

    /**
     * 异步发送绑定地址的验证码
     * @param context context
     * @param address 需要发送验证码的电话号码或Email 地址
     * @param callBack callback
     */
    public SendBindedVerifyCodeTask(Context context, String address, BindingType bindingType,
                                    SendVerifyCodeCallBack callBack) {
        // A null context is accepted here and makes doInBackground return null.
        mContext = context != null ? context.getApplicationContext() : null;
        mAddress = address;
        mBindingType = bindingType;
        mCallBack = callBack;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // The callback is checked here, so onPostExecute can call it without its own null check.
        if (mCallBack == null || mContext == null) {
            AccountLog.w(TAG, "null callback");
            return null;
        }

        int err = 5;
        XMPassportInfo passportInfo;
        passportInfo = XMPassportInfo.build(mContext, "passportapi");

        if (passportInfo == null) {
            AccountLog.w(TAG, "null passportInfo");
            return null;
        }

        // Makes at most two attempts. Only an authentication failure refreshes the token and
        // retries; every other outcome reaches a break. If the retry also fails authentication,
        // the loop ends with code 1.
        for (int i = 0; i < 2; i++) {
            try {
                XMPassport.sendVerifyCodeForBindingPhoneOrEmail(passportInfo, mAddress, mBindingType);
                err = 0;

                break;
            } catch (IOException e) {
                AccountLog.e(TAG, "IOException", e);
                err = 2;
            } catch (AuthenticationFailureException e) {
                AccountLog.e(TAG, "AuthenticationFailureException", e);
                // Refreshes the token before the second attempt.
                passportInfo.refreshAuthToken(mContext);
                err = 1;
                continue; // try again!
            } catch (AccessDeniedException e) {
                AccountLog.e(TAG, "AccessDeniedException", e);
                err = 4;
            } catch (InvalidResponseException e) {
                AccountLog.e(TAG, "InvalidResponseException", e);
                err = 3;
            } catch (CipherException e) {
                AccountLog.e(TAG, "CipherException", e);
                err = 3;
            } catch (InvalidBindAddressException e) {
                AccountLog.e(TAG, "InvalidSafeAddressException", e);
                err = 9;
            } catch (SendVerifyCodeExceedLimitException e) {
                AccountLog.e(TAG, "GetVerifyCodeExceedLimitException", e);
                err = 10;
            }

            // Reached after every exception that is not retried, so those codes are returned
            // without another attempt.
            break;
        }

        return err;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (result == null) {
            AccountLog.w(TAG, "result is null");
            return;
        }

        // AsyncTaskResult decides from the code whether it counts as a failure, and onFail
        // receives the reason it derives.
        AsyncTaskResult rep = new AsyncTaskResult(result);
        if (rep.hasException()) {
            mCallBack.onFail(rep.getExceptionReason());
        } else {
            mCallBack.onSuccess();
        }
    }

    /**
     * 回调接口
     */
    public interface SendVerifyCodeCallBack {
        /**
         * 若请求验证码发送成功
         */
        void onSuccess();

        /**
         * 若请求验证码发送失败，error reason
         */
        void onFail(int errorReason);
    }
}
