package com.xiaomi.passport.webview;

import android.content.Context;
import android.os.Parcel;

import com.xiaomi.passport.utils.UrlLoadPrepareRunnableFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Signs the page in to a service before it loads: the service's cookies for the signed-in account
 * go to the auto-login URL.
 */
public class CookieFillAutoLoginULPT implements UrlLoadPrepareTask {
    public final String autoLoginUrl;
    /** The service id to sign in to. */
    public final String autoLoginSid;

    public CookieFillAutoLoginULPT(String autoLoginUrl, String autoLoginSid) {
        this.autoLoginUrl = autoLoginUrl;
        this.autoLoginSid = autoLoginSid;
    }

    @Override
    public void execute(Context context, WeakReference<Context> pageContext, Map<String, String> headerMap,
                        Map<String, String> cookieMap) {
        new UrlLoadPrepareRunnableFactory.CookieFillAutoLogin(autoLoginSid, autoLoginUrl).run(context, headerMap, cookieMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(autoLoginUrl);
        dest.writeString(autoLoginSid);
    }

    public static final Creator<CookieFillAutoLoginULPT> CREATOR = new Creator<CookieFillAutoLoginULPT>() {
        @Override
        public CookieFillAutoLoginULPT createFromParcel(Parcel source) {
            return new CookieFillAutoLoginULPT(source.readString(), source.readString());
        }

        @Override
        public CookieFillAutoLoginULPT[] newArray(int size) {
            return new CookieFillAutoLoginULPT[size];
        }
    };
}
