/*
 * Watches URLs loaded in the OAuth web page and catches the redirect to the third-party app's
 * redirect URL. A code or access_token parameter counts as success and an error parameter as
 * failure. The query, or the fragment rewritten as a query, is parsed into a Bundle that becomes
 * the activity result, then the activity finishes and the bundle goes to the response. The stored
 * resultCode is what hasResult exposes to the page lifecycle listener, which reports a cancel
 * while it is still RESULT_CANCEL.
 */
package com.xiaomi.passport.ui.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import com.xiaomi.account.XiaomiOAuthResponse;
import com.xiaomi.passport.webview.UrlInterceptor;

/**
 * oauth 登录结果 url 拦截
 */
public class OAuthUrlInterceptor implements UrlInterceptor {
    public final String redirectUrlOf3rdPartyApp;
    public final XiaomiOAuthResponse response;

    public OAuthUrlInterceptor(String redirectUrl, XiaomiOAuthResponse response) {
        this.redirectUrlOf3rdPartyApp = redirectUrl;
        this.response = response;
    }

    /**
     * These match Activity.RESULT_OK, RESULT_CANCELED and RESULT_FIRST_USER, and are passed to
     * setResult as-is; RESULT_CANCEL also means no result has been caught yet.
     */
    public static final int RESULT_SUCCESS = -1;
    public static final int RESULT_CANCEL = 0;
    public static final int RESULT_FAIL = 1;
    private int resultCode = RESULT_CANCEL;

    public boolean hasResult() {
        return resultCode != RESULT_CANCEL;
    }

    @Override
    public boolean shouldIntercept(Context context, String url) {

        // Prefix match after lowercasing both sides; with a null redirect URL every URL goes on to
        // the parameter checks.
        if (redirectUrlOf3rdPartyApp != null && !url.toLowerCase().startsWith(redirectUrlOf3rdPartyApp.toLowerCase())) {
            return false;
        }

        // Reached only for URLs that passed the prefix check, so other URLs never need an
        // activity.
        if (!(context instanceof Activity)) {
            throw new IllegalStateException("not attach to an activity");
        }

        final Activity activity = (Activity) context;

        int index = url.indexOf('?');
        // A query '?' must sit after position 0; parameters must start the query or follow '&', so
        // a key like "mycode=" does not match, and code is tested before error, so a URL with both
        // counts as success.
        if (index > 0) {
            String paramStr = url.substring(index + 1);
            if (paramStr.startsWith("code=") || paramStr.contains("&code=")) {
                setResultAndFinish(activity, RESULT_SUCCESS, url);
                return true;
            } else if (paramStr.startsWith("error=") || paramStr.contains("&error=")) {
                setResultAndFinish(activity, RESULT_FAIL, url);
                return true;
            }
        } else {
            // The fragment is examined only when no usable '?' was found, as with implicit-grant
            // redirects that return the token after '#'.
            index = url.indexOf('#');
            if (index > 0) {
                String paramStr = url.substring(index + 1);
                if (paramStr.startsWith("access_token=") || paramStr.contains("&access_token=")) {
                    // Swapping '#' for '?' lets parseUrl read fragment values as query parameters,
                    // e.g. "cb#access_token=t&expires_in=60" becomes
                    // "cb?access_token=t&expires_in=60"; every '#' in the URL is replaced.
                    String fakeToUrl = url.replace("#", "?");
                    setResultAndFinish(activity, RESULT_SUCCESS, fakeToUrl);
                    return true;
                } else if (paramStr.startsWith("error=") || paramStr.contains("&error=")) {
                    String fakeToUrl = url.replace("#", "?");
                    setResultAndFinish(activity, RESULT_FAIL, fakeToUrl);
                    return true;
                }
            }
        }
        // Matching URLs without a recognised code, token or error parameter are not intercepted
        // either.
        return false;
    }

    /**
     * Each parameter name maps to the first value Uri.getQueryParameter returns for it; a null or
     * empty URL yields an empty bundle.
     */
    private Bundle parseUrl(String url) {
        final Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            for (String key : uri.getQueryParameterNames()) {
                bundle.putString(key, uri.getQueryParameter(key));
            }
        }
        return bundle;
    }

    private void setResultAndFinish(Activity activity, int resultCode, String url) {
        // Stored before finishing so hasResult is already true when the page lifecycle listener
        // sees the page exit.
        this.resultCode = resultCode;

        final Intent intent = new Intent();
        final Bundle bundle = parseUrl(url);
        intent.putExtras(bundle);
        activity.setResult(resultCode, intent);
        activity.finish();
        response.onResult(bundle);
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
        dest.writeString(this.redirectUrlOf3rdPartyApp);
        dest.writeParcelable(this.response, flags);
        // resultCode is parcelled too, so a restored interceptor still reports whether a result
        // was caught.
        dest.writeInt(this.resultCode);
    }

    protected OAuthUrlInterceptor(Parcel in) {
        this.redirectUrlOf3rdPartyApp = in.readString();
        this.response = in.readParcelable(XiaomiOAuthResponse.class.getClassLoader());
        this.resultCode = in.readInt();
    }

    public static final Creator<OAuthUrlInterceptor> CREATOR = new Creator<OAuthUrlInterceptor>() {
        @Override
        public OAuthUrlInterceptor createFromParcel(Parcel source) {
            return new OAuthUrlInterceptor(source);
        }

        @Override
        public OAuthUrlInterceptor[] newArray(int size) {
            return new OAuthUrlInterceptor[size];
        }
    };
}
