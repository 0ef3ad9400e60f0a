/*
 * Binds an email address by verification code. It sends a code to the stored address, verifies it
 * to get the confirmed email, records that email as user data on the current account, and then
 * closes the activity with RESULT_OK. The title and summary are loaded from app strings when the
 * object is built, with the summary formatted using the email; the channel is fixed to bind-email.
 */
package com.xiaomi.account.ui.model;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.xiaomi.account.XiaomiAccountApp;
import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.ServerException;
import account.error.CaptchaException;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import java.io.IOException;

public class BindEmailVerifyCodeBehavior extends AddressVerifyCodeBehavior<String> {
    public static final Parcelable.Creator<BindEmailVerifyCodeBehavior> CREATOR = new Parcelable.Creator<BindEmailVerifyCodeBehavior>() {
        public BindEmailVerifyCodeBehavior createFromParcel(Parcel in) {
            return new BindEmailVerifyCodeBehavior(in);
        }

        public BindEmailVerifyCodeBehavior[] newArray(int size) {
            return new BindEmailVerifyCodeBehavior[size];
        }
    };

    public BindEmailVerifyCodeBehavior(String email) {
        super(email,
                XiaomiAccountApp.getApp().getString(StringIds.bind_email_title),
                XiaomiAccountApp.getApp().getString(StringIds.bind_email_summary, email),
                "https://account.example/helpcenter/faq/_/02.faqs/05.sms-and-email-verification-code/faq-2",
                "bind-email");
    }

    protected BindEmailVerifyCodeBehavior(Parcel in) {
        // Reads the five strings in the order writeToParcel writes them, which is also the
        // constructor's parameter order, so address, title, summary, helpUrl and channel land in
        // place.
        super(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    @Override
    public void sendVerifyCode(Context context, String identity, String ticket, String captcha) throws
            ServerException, InvalidResponseException, AccessDeniedException, IOException,CaptchaException {
        // The code goes to the address held by this object, not to an argument.
        AccountApi.sendEmailVerifyCode(context, address, identity, ticket, captcha);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void onVerifySuccess(Activity context, String data) {
        // Does nothing if the activity is null or already finishing.
        if (context == null || context.isFinishing()) {
            return;
        }
        context.setResult(Activity.RESULT_OK);
        context.finish();
    }

    @Override
    public String verifyAndBind(Context context, String identity, String ticket) throws
            ServerException, InvalidResponseException, AccessDeniedException, IOException {
        // The email returned by the server, not the stored address, is what gets saved and
        // returned.
        String email = AccountApi.verifyEmail(context, identity, ticket);

        AccountManagerHelper accountManager = AccountManagerHelper.get(context);
        Account account = accountManager.getCurrentAccount();
        // Written under acc_user_email on whichever account is current at the moment of the call.
        accountManager.setUserData(account, "acc_user_email", email);
        return email;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor, or fields will be swapped on
        // restore.
        dest.writeString(address);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(helpUrl);
        dest.writeString(channel);
    }
}
