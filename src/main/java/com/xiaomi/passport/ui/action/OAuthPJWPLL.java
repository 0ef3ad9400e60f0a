/*
 * Lifecycle listener for the OAuth web page that reports a cancel to the OAuth response when the
 * page exits without the URL interceptor having recorded a result. The interceptor's result state,
 * set when it catches the redirect, is what decides whether onPageExited reports anything. Both
 * fields are parcelled, interceptor first and then response.
 */
package com.xiaomi.passport.ui.action;

import android.app.Activity;
import android.os.Parcel;

import com.xiaomi.account.XiaomiOAuthResponse;
import com.xiaomi.passport.webview.PassportJsbWebPageLifecycleListener;

/**
 * oauth 页面生命周期监听
 */
public class OAuthPJWPLL implements PassportJsbWebPageLifecycleListener {
    public final OAuthUrlInterceptor urlInterceptor;
    public final XiaomiOAuthResponse response;

    public OAuthPJWPLL(XiaomiOAuthResponse response, OAuthUrlInterceptor urlInterceptor) {
        this.response = response;
        this.urlInterceptor = urlInterceptor;
    }

    @Override
    public void onPageEntered(Activity activity) {

    }

    @Override
    public void onPageShown(Activity activity) {

    }

    @Override
    public void onPageHidden(Activity activity) {
    }

    @Override
    public void onPageExited(Activity activity) {
        // The cancel is sent only while resultCode is still RESULT_CANCEL; a caught success or
        // failure has already called response.onResult inside the interceptor, so this avoids a
        // second report.
        if (!urlInterceptor.hasResult()) {
            response.onCancel();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(urlInterceptor, flags);
        dest.writeParcelable(response, flags);
    }

    /**
     * Reads in the same order writeToParcel wrote, so the two reads must change together with it.
     */
    protected OAuthPJWPLL(Parcel in) {
        this.urlInterceptor = in.readParcelable(OAuthUrlInterceptor.class.getClassLoader());
        this.response = in.readParcelable(XiaomiOAuthResponse.class.getClassLoader());
    }

    public static final Creator<OAuthPJWPLL> CREATOR = new Creator<OAuthPJWPLL>() {
        @Override
        public OAuthPJWPLL createFromParcel(Parcel source) {
            return new OAuthPJWPLL(source);
        }

        @Override
        public OAuthPJWPLL[] newArray(int size) {
            return new OAuthPJWPLL[size];
        }
    };


}
