package register;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.R;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneNumException;
import com.xiaomi.accountsdk.account.exception.InvalidVerifyCodeException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.RegisteredNotRecycledPhoneLoginFragment;
import com.xiaomi.passport.uicontroller.SNSLoginController;
import com.xiaomi.passport.utils.DeviceIdHelper;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.v2.ui.ProbablyRecyclePhoneFragment;

import java.io.IOException;

import common.Logger;
import miuix.appcompat.app.AlertDialog;
import params.RegisterPhoneInfo;

/**
 * Registers an account on a phone number: checks the number with the server first, then, for a
 * number without an account, registers one with the check's ticket token and signs in to it. A
 * number that has an account goes to that account's password login; one that may have been
 * recycled goes to the page's callback, or to the page that asks whose it is.
 */
public class RegisterByPhoneTask extends RegByEmailTask {
    private static final String TAG = "RegisterByPhoneTask";

    public interface RecycledPhoneCallback {
        void onPhoneRecycled(RegisterUserInfo userInfo);
    }

    private final Activity activity;
    private final boolean isUplinkReg;
    private final boolean onSetupGuide;
    private final String callerPackageName;
    private final RegisterPhoneInfo phoneInfo;
    private final BaseFragment.OnLoginInterface loginInterface;
    private final RecycledPhoneCallback recycledPhoneCallback;
    private SNSLoginController.RegisterPhoneChecker registerPhoneChecker = new SNSLoginController.RegisterPhoneChecker();
    private RegisterUserInfo userInfo;
    private AccountInfo accountInfo;

    protected RegisterByPhoneTask(Builder builder, RegisterPhoneInfo phoneInfo) {
        super(new RegByEmailTaskBuilder(builder.activity).setErrorCallback(
                message -> showError(builder.activity, message, builder.restartRegisterListener)));
        this.activity = builder.activity;
        this.isUplinkReg = builder.isUplinkReg;
        this.onSetupGuide = builder.onSetupGuide;
        this.callerPackageName = builder.callerPackageName;
        this.phoneInfo = phoneInfo;
        this.loginInterface = builder.onLoginInterface;
        this.recycledPhoneCallback = builder.recycledPhoneCallback;
    }

    public void setRegisterPhoneChecker(SNSLoginController.RegisterPhoneChecker checker) {
        this.registerPhoneChecker = checker;
    }

    /** The failure's message; its button (OK) restarts the registration when the page gave a way to. */
    private static void showError(Activity activity, String message, DialogInterface.OnClickListener restart) {
        new AlertDialog.Builder(activity).setTitle(R.string.passport_reg_failed).setMessage(message)
                .setPositiveButton(android.R.string.ok, restart).create().show();
    }

    @Override
    protected RegByEmailTaskResult doInBackground(Void... voids) {
        try {
            RegisterUserInfo info = registerPhoneChecker.checkRegisterPhone(phoneInfo);
            if (info.status == RegisterUserInfo.RegisterStatus.STATUS_NOT_REGISTERED) {
                accountInfo = register(info.ticketToken);
            }
            userInfo = info;
            return new RegByEmailTaskResult(RESULT_OK, null);
        } catch (SNSLoginController.CheckFailedException e) {
            return resultOf(e.getCause());
        } catch (Exception e) {
            return resultOf(e);
        }
    }

    private AccountInfo register(String ticketToken) throws Exception {
        AccountApi.regByPhone(new PhoneTokenRegisterParams.Builder().phoneTicketToken(phoneInfo.phone, ticketToken)
                .serviceId(phoneInfo.serviceId).region(phoneInfo.region).activatorPhoneInfo(phoneInfo.phoneInfo).build());
        AccountInfo account = DeviceIdHelper.loginByPhoneTicket(new PhoneTicketLoginParams.Builder()
                .phoneTicketToken(phoneInfo.phone, ticketToken).serviceId(phoneInfo.serviceId).build());
        AccountManagerHelper.get(activity).saveAccountInfo(account);
        return account;
    }

    private static RegByEmailTaskResult resultOf(Throwable e) {
        Logger.logError(TAG, "register by phone", e);
        int code = RESULT_SERVER_ERROR;
        if (e instanceof InvalidVerifyCodeException) {
            code = RESULT_INVALID_TICKET;
        } else if (e instanceof InvalidPhoneNumException) {
            code = RESULT_INVALID_PARAM;
        } else if (e instanceof IOException) {
            code = RESULT_NETWORK_ERROR;
        } else if (e instanceof AccessDeniedException) {
            code = RESULT_ACCESS_DENIED;
        } else if (e instanceof AuthenticationFailureException) {
            code = RESULT_AUTH_FAIL;
        } else if (e instanceof InvalidResponseException && ((InvalidResponseException) e).getPassThroughErrorInfo() != null) {
            return new RegByEmailTaskResult(RESULT_PASS_THROUGH_ERROR, ((InvalidResponseException) e).getPassThroughErrorInfo());
        }
        return new RegByEmailTaskResult(code, null);
    }

    @Override
    protected void onPostExecute(RegByEmailTaskResult result) {
        super.onPostExecute(result);
        if (result == null || result.code != RESULT_OK || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (accountInfo != null) {
            if (loginInterface != null) {
                loginInterface.onLoginSuccess(accountInfo, false);
            }
        } else if (userInfo.status == RegisterUserInfo.RegisterStatus.STATUS_REGISTERED_NOT_RECYCLED) {
            SystemHelper.addFragment((FragmentActivity) activity, RegisteredNotRecycledPhoneLoginFragment.newInstance(
                    phoneInfo.phone, userInfo, isUplinkReg, options(), loginInterface), false);
        } else if (recycledPhoneCallback != null) {
            recycledPhoneCallback.onPhoneRecycled(userInfo);
        } else {
            SystemHelper.addFragment((FragmentActivity) activity, ProbablyRecyclePhoneFragment.newInstance(
                    userInfo, phoneInfo.phone, isUplinkReg, options(), loginInterface), false);
        }
    }

    private Bundle options() {
        Bundle options = new Bundle();
        options.putBoolean("extra_show_skip_login", onSetupGuide);
        options.putString("androidPackageName", callerPackageName);
        options.putString("extra_build_region_info", phoneInfo.region);
        return options;
    }

    public static class Builder {
        final Activity activity;
        final boolean isUplinkReg;
        final boolean onSetupGuide;
        final String callerPackageName;
        String phone;
        String ticket;
        String region;
        BaseFragment.OnLoginInterface onLoginInterface;
        DialogInterface.OnClickListener restartRegisterListener;
        RecycledPhoneCallback recycledPhoneCallback;

        public Builder(Activity activity, boolean isUplinkReg, boolean onSetupGuide, String callerPackageName) {
            this.activity = activity;
            this.isUplinkReg = isUplinkReg;
            this.onSetupGuide = onSetupGuide;
            this.callerPackageName = callerPackageName;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setTicket(String ticket) {
            this.ticket = ticket;
            return this;
        }

        public Builder setRegion(String region) {
            this.region = region;
            return this;
        }

        public Builder setOnLoginInterface(BaseFragment.OnLoginInterface onLoginInterface) {
            this.onLoginInterface = onLoginInterface;
            return this;
        }

        /** What the failure dialog's button does (a fresh registration page). */
        public Builder setRestartRegisterListener(DialogInterface.OnClickListener listener) {
            this.restartRegisterListener = listener;
            return this;
        }

        public Builder setRecycledPhoneCallback(RecycledPhoneCallback callback) {
            this.recycledPhoneCallback = callback;
            return this;
        }

        public RegisterByPhoneTask build() {
            return new RegisterByPhoneTask(this, new RegisterPhoneInfo(phone, ticket, null, region, null));
        }
    }
}
