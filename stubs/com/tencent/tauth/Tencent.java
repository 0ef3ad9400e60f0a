/*
 * Stand-in for the QQ SDK class com.tencent.tauth.Tencent (a sign-in SDK, not rebuilt). Neither the
 * QQ app nor QQ's sign-in page is reachable here: a login ends at once in the listener's onError,
 * and no activity result ever carries a QQ answer.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class Tencent {
    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        listener.onError(new UiError(-1, "QQ sign-in is not available", "app " + mAppId));
        return -1;
    }

    public void logout(Context context) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
