package com.xiaomi.passport.webview;

import android.content.Context;
import android.os.Parcel;

import com.xiaomi.passport.utils.UrlLoadPrepareRunnableFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Writes the device's and the signed-in account's cookies (device id, fid nonce, user space,
 * userId and passToken) before the page loads.
 */
public class CookieFillAccountDeviceParamsULPT implements UrlLoadPrepareTask {
    /** The web view's user agent when the page was set up. */
    public final String userAgent;

    public CookieFillAccountDeviceParamsULPT(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public void execute(Context context, WeakReference<Context> pageContext, Map<String, String> headerMap,
                        Map<String, String> cookieMap) {
        new UrlLoadPrepareRunnableFactory.CookieFillAccountDeviceParams().run(context, headerMap, cookieMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userAgent);
    }

    public static final Creator<CookieFillAccountDeviceParamsULPT> CREATOR = new Creator<CookieFillAccountDeviceParamsULPT>() {
        @Override
        public CookieFillAccountDeviceParamsULPT createFromParcel(Parcel source) {
            return new CookieFillAccountDeviceParamsULPT(source.readString());
        }

        @Override
        public CookieFillAccountDeviceParamsULPT[] newArray(int size) {
            return new CookieFillAccountDeviceParamsULPT[size];
        }
    };
}
