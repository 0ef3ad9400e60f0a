package com.xiaomi.passport.sns.action;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.webview.UrlInterceptor;

import common.Logger;
import snslogin.SnsUrls;

/**
 * Ends the bind page: when it reaches the server's bind-finish URL, the social account is bound
 * to the account of accountInfo, and the page closes with RESULT_OK.
 */
public class SNSLoginUrlInterceptor implements UrlInterceptor {
    private static final String TAG = "SNSLoginUrlInterceptor";

    private final AccountInfo accountInfo;

    public SNSLoginUrlInterceptor(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    @Override
    public boolean shouldIntercept(Context context, String url) {
        if (url == null || !url.startsWith(AccountConstants.resolve(SnsUrls.bindFinishUrl))
                || !(context instanceof Activity)) {
            return false;
        }
        Logger.info(TAG, "sns bind finished for " + accountInfo.getUserId());
        ((Activity) context).setResult(Activity.RESULT_OK);
        ((Activity) context).finish();
        return true;
    }

    @Override
    public void release() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(accountInfo, flags);
    }

    public static final Creator<SNSLoginUrlInterceptor> CREATOR = new Creator<SNSLoginUrlInterceptor>() {
        @Override
        public SNSLoginUrlInterceptor createFromParcel(Parcel source) {
            return new SNSLoginUrlInterceptor(source.readParcelable(AccountInfo.class.getClassLoader()));
        }

        @Override
        public SNSLoginUrlInterceptor[] newArray(int size) {
            return new SNSLoginUrlInterceptor[size];
        }
    };
}
