package com.xiaomi.passport.webview;

import android.content.Context;
import android.os.Parcel;

import com.xiaomi.passport.utils.UrlLoadPrepareRunnableFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Signs the SIM activator token into the request headers before the page loads.
 */
public class HeaderFillActivatorTokenULPT implements UrlLoadPrepareTask {

    public HeaderFillActivatorTokenULPT() {
    }

    @Override
    public void execute(Context context, WeakReference<Context> pageContext, Map<String, String> headerMap,
                        Map<String, String> cookieMap) {
        new UrlLoadPrepareRunnableFactory.HeaderFillActivatorToken().run(context, headerMap, cookieMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<HeaderFillActivatorTokenULPT> CREATOR = new Creator<HeaderFillActivatorTokenULPT>() {
        @Override
        public HeaderFillActivatorTokenULPT createFromParcel(Parcel source) {
            return new HeaderFillActivatorTokenULPT();
        }

        @Override
        public HeaderFillActivatorTokenULPT[] newArray(int size) {
            return new HeaderFillActivatorTokenULPT[size];
        }
    };
}
