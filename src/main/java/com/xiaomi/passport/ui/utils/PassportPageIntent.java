package com.xiaomi.passport.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.utils.AppInfo;
import com.xiaomi.passport.utils.RedirectLoginParams;

import account.cloud.PassportWebViewIntents;
import j8.PassportParams;

/**
 * Intents for the sign-in pages that the social sign-in opens.
 */
public abstract class PassportPageIntent {
    private static final String ACTION_LOGIN = "com.xiaomi.account.action.XIAOMI_ACCOUNT_LOGIN";

    /**
     * The sign-in page in its "bind a social account" mode: once the user has signed in there, the
     * social account of {@code bindParameter} is bound to that account.
     */
    public static Intent getSNSBindPageIntent(Context context, SNSBindParameter bindParameter) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(context.getPackageName());
        intent.putExtra("sns_bind", true);
        intent.putExtra("sns_bind_parameter", bindParameter);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * The web page of {@code params}, opened signed in to the device's account {@code userId}: the
     * account's cookies for the passport service are filled when {@code fillCookies}.
     */
    public static Intent getRedirectToWebLoginPageIntent(Context context, String userId, boolean fillCookies,
                                                         RedirectLoginParams params) {
        return PassportWebViewIntents.createWebViewIntent(context, new PassportParams.PassportParamsBuilder()
                .setUrl(params.location)
                .setHelper(PassportParams.PassportParamsHelper.create(AppInfo.DEFAULT, fillCookies, "passportapi"))
                .build());
    }
}
