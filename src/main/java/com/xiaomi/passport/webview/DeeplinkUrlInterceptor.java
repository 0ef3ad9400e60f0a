package com.xiaomi.passport.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;

import java.net.URISyntaxException;

import common.Logger;

/**
 * Hands a link of any scheme but the web's (an app's deep link, an intent: link) to the app that
 * views it, instead of loading it in the page.
 */
public class DeeplinkUrlInterceptor implements UrlInterceptor {
    private static final String TAG = "DeeplinkUrlInterceptor";

    public DeeplinkUrlInterceptor() {
    }

    @Override
    public boolean shouldIntercept(Context context, String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase();
        if (scheme.equals("http") || scheme.equals("https") || scheme.equals("about")
                || scheme.equals("data") || scheme.equals("javascript")) {
            return false;
        }
        Intent intent;
        try {
            if (scheme.equals("intent")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // A page may only open what any browser could: no named component.
                intent.setComponent(null);
                intent.setSelector(null);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
        } catch (URISyntaxException e) {
            Logger.info(TAG, "bad deep link " + e);
            return true;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.info(TAG, "no app for deep link scheme " + scheme);
        }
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
    }

    public static final Creator<DeeplinkUrlInterceptor> CREATOR = new Creator<DeeplinkUrlInterceptor>() {
        @Override
        public DeeplinkUrlInterceptor createFromParcel(Parcel source) {
            return new DeeplinkUrlInterceptor();
        }

        @Override
        public DeeplinkUrlInterceptor[] newArray(int size) {
            return new DeeplinkUrlInterceptor[size];
        }
    };
}
