/*
 * Base for a platform-specific authorization flow: start validates its arguments, stores the
 * callback and then calls doAuth, and subclasses report outcomes through the stored callback. The
 * empty lifecycle methods let a hosting activity forward its events, so a subclass overrides only
 * the ones it needs.
 */
package com.xiaomi.account.sns.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class SNSAuthHandler {
    public final SNSAuthConfig config;
    protected SNSAuthCallback callback;

    public SNSAuthHandler(SNSAuthConfig snsAuthConfig) {
        this.config = snsAuthConfig;
    }

    protected abstract void doAuth(Activity activity);

    public abstract void requestAuth(Context context, String sid);

    public void start(Activity activity, SNSAuthCallback snsAuthCallback) {
        // A null, finishing or destroyed activity, or a null callback, is rejected before any
        // state changes.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || snsAuthCallback == null) {
            throw new IllegalArgumentException("invalid params");
        }
        // The callback is stored before doAuth so that a flow completing inside doAuth can already
        // report through it.
        this.callback = snsAuthCallback;
        doAuth(activity);
    }

    public void onCreate(Activity activity, Bundle bundle) {
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }
}
