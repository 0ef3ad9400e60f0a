package com.xiaomi.passport.sns.action;

import android.content.Context;
import android.os.Parcel;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.webview.UrlLoadPrepareTask;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Fills the bind page's cookies: the signed-in account (its user ids and passport service token)
 * and the state of the social sign-in that it binds.
 */
public class SNSLoginULPT implements UrlLoadPrepareTask {
    private final AccountInfo accountInfo;
    private final SNSBindParameter bindParameter;

    public SNSLoginULPT(AccountInfo accountInfo, SNSBindParameter bindParameter) {
        this.accountInfo = accountInfo;
        this.bindParameter = bindParameter;
    }

    @Override
    public void execute(Context context, WeakReference<Context> pageContext, Map<String, String> headerMap,
                        Map<String, String> cookieMap) {
        cookieMap.put("userId", accountInfo.getUserId());
        cookieMap.put("cUserId", accountInfo.getEncryptedUserId());
        cookieMap.put("serviceToken", accountInfo.getAuthToken());
        cookieMap.put("sns_bind_state", bindParameter.state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(accountInfo, flags);
        dest.writeParcelable(bindParameter, flags);
    }

    public static final Creator<SNSLoginULPT> CREATOR = new Creator<SNSLoginULPT>() {
        @Override
        public SNSLoginULPT createFromParcel(Parcel source) {
            return new SNSLoginULPT(source.readParcelable(AccountInfo.class.getClassLoader()),
                    source.readParcelable(SNSBindParameter.class.getClassLoader()));
        }

        @Override
        public SNSLoginULPT[] newArray(int size) {
            return new SNSLoginULPT[size];
        }
    };
}
