package com.xiaomi.account.ui.model;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.account.R;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.utils.DeviceIdHelper;

import java.io.IOException;

import account.error.CaptchaException;
import account.error.ServerException;

/**
 * Registration by email: mails a code to the address, then registers the account with that code
 * and the chosen password, signs it in and hands it to the sign-in screen.
 */
public class RegisterEmailVerifyCodeBehavior extends AddressVerifyCodeBehavior<AccountInfo> {
    public static final Parcelable.Creator<RegisterEmailVerifyCodeBehavior> CREATOR =
            new Parcelable.Creator<RegisterEmailVerifyCodeBehavior>() {
                public RegisterEmailVerifyCodeBehavior createFromParcel(Parcel in) {
                    return new RegisterEmailVerifyCodeBehavior(in);
                }

                public RegisterEmailVerifyCodeBehavior[] newArray(int size) {
                    return new RegisterEmailVerifyCodeBehavior[size];
                }
            };

    /** The captcha check's action name for this channel. */
    public final String manMachineAction;
    /** What the page shows once the code is out (HTML). */
    public final String noticeHtml;
    private final String serviceId;
    private final String password;
    private final String region;

    public RegisterEmailVerifyCodeBehavior(String serviceId, String email, String password, String region) {
        super(email,
                XiaomiAccountApp.getApp().getString(StringIds.register_email_title),
                XiaomiAccountApp.getApp().getString(R.string.register_email_summary, email),
                "https://account.example/helpcenter/faq/_/02.faqs/05.sms-and-email-verification-code/faq-2",
                "register-email");
        this.serviceId = serviceId;
        this.password = password;
        this.region = region;
        this.manMachineAction = channel;
        this.noticeHtml = summary;
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected RegisterEmailVerifyCodeBehavior(Parcel in) {
        super(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
        serviceId = in.readString();
        password = in.readString();
        region = in.readString();
        manMachineAction = channel;
        noticeHtml = summary;
    }

    /** Mails the code; the captcha answer, its key and the verify token go along when given. */
    @Override
    public void sendVerifyCode(Context context, String captchaCode, String captchaIck, String verifyToken)
            throws InvalidResponseException, IOException, CaptchaException {
        try {
            AccountApi.sendEmailRegisterTicket(address, serviceId, region, captchaCode, captchaIck, verifyToken);
        } catch (CaptchaException | InvalidResponseException | IOException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidResponseException(e.getMessage(), e);
        }
    }

    /** Registers the account with the mailed code, signs it in and stores it on the device. */
    @Override
    public AccountInfo verifyAndBind(Context context, String email, String code)
            throws ServerException, InvalidResponseException, AccessDeniedException, IOException, CaptchaException {
        try {
            String userId = AccountApi.regByEmail(email, code, password, serviceId, region);
            AccountInfo accountInfo = DeviceIdHelper.loginByPassword(new PasswordLoginParams.Builder()
                    .setUserId(userId).setPassword(password).setServiceId(serviceId).build());
            AccountManagerHelper.get(context).saveAccountInfo(accountInfo);
            return accountInfo;
        } catch (ServerException | InvalidResponseException | AccessDeniedException | IOException e) {
            throw e;
        } catch (Exception e) {
            throw new InvalidResponseException(e.getMessage(), e);
        }
    }

    @Override
    public void onVerifySuccess(Activity activity, AccountInfo accountInfo) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (activity instanceof BaseFragment.OnLoginInterface) {
            ((BaseFragment.OnLoginInterface) activity).onLoginSuccess(accountInfo, true);
        } else {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(helpUrl);
        dest.writeString(channel);
        dest.writeString(serviceId);
        dest.writeString(password);
        dest.writeString(region);
    }
}
