package com.xiaomi.passport.webview;

import android.content.Context;
import android.os.Parcel;

import com.xiaomi.passport.utils.UrlLoadPrepareRunnableFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Clears every web cookie before the page loads, so the page starts signed out.
 */
public class RemoveAllCookiesULPT implements UrlLoadPrepareTask {

    public RemoveAllCookiesULPT() {
    }

    @Override
    public void execute(Context context, WeakReference<Context> pageContext, Map<String, String> headerMap,
                        Map<String, String> cookieMap) {
        new UrlLoadPrepareRunnableFactory.RemoveAllCookies().run(context, headerMap, cookieMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<RemoveAllCookiesULPT> CREATOR = new Creator<RemoveAllCookiesULPT>() {
        @Override
        public RemoveAllCookiesULPT createFromParcel(Parcel source) {
            return new RemoveAllCookiesULPT();
        }

        @Override
        public RemoveAllCookiesULPT[] newArray(int size) {
            return new RemoveAllCookiesULPT[size];
        }
    };
}
