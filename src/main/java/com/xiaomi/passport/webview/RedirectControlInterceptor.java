package com.xiaomi.passport.webview;

import android.content.Context;
import android.os.Parcel;

import common.Logger;

/**
 * Keeps the page from going to a URL that its page does not accept: such a navigation is dropped.
 * It lives only inside its page, so nothing of it is parcelled.
 */
public class RedirectControlInterceptor implements UrlInterceptor {
    private static final String TAG = "RedirectControlInterceptor";

    public interface UrlValidator {
        boolean isUrlValid(String url);
    }

    private UrlValidator validator;

    public RedirectControlInterceptor(UrlValidator validator) {
        this.validator = validator;
    }

    @Override
    public boolean shouldIntercept(Context context, String url) {
        if (validator != null && !validator.isUrlValid(url)) {
            Logger.info(TAG, "redirect refused: " + url);
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        validator = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
