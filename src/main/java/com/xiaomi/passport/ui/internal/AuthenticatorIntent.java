/*
 * Builds the Intents that open the passport screens: login, user home, credential confirmation,
 * and several web pages shown in a JavaScript-bridge WebView. Plain screens get an explicit Intent
 * for their activity class. Web pages are set up through a PassportParams builder, and
 * PassportJsbWebViewActivity.makeIntent turns the built params into the Intent. Each method only
 * returns the Intent and leaves starting it to the caller.
 */
package com.xiaomi.passport.ui.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.xiaomi.passport.LocalFeatures.LocalFeaturesManagerResponse;
import com.xiaomi.passport.ui.action.QRCodeAuthPJWPLL;
import com.xiaomi.passport.ui.page.AccountLoginActivity;
import com.xiaomi.passport.ui.page.UserInfoActivity;
import com.xiaomi.passport.utils.AppInfo;
import com.xiaomi.passport.webview.UrlInterceptor;
import com.xiaomi.passport.webview.UrlLoadPrepareTask;

import authintent.AuthenticatorIntentBase;

import webparams.PassportParams;

/**
 * 该类用于编写真正的启动Activity的方法
 */
public class AuthenticatorIntent extends AuthenticatorIntentBase {
    @Override
    public Intent getAccountLoginActivityIntentImpl(Context context) {
        return new Intent(context, AccountLoginActivity.class);
    }


    @Override
    public Intent getAccountHomActivityIntentImpl(Context context) {
        return new Intent(context, UserInfoActivity.class);

    }

    @Override
    public Intent getJsbWebViewActivityIntentImpl(Context context, PassportParams passportParams) {
        // The caller's params are passed through unchanged, with no settings added here.
        return PassportJsbWebViewActivity.makeIntent(context, passportParams);
    }

    @Override
    public Intent getConfirmCredentialActivityIntentImpl(Context context) {
        return new Intent(context, ConfirmCredentialActivity.class);
    }

    /**
     * 使用WebView打开扫描二维码界面
     */
    @Override
    public Intent getQRCodeAuthActivityIntentImpl(Context context, String url, Parcelable authenticatorResponse) {
        // The response reaches the page-load listener only when it is a
        // LocalFeaturesManagerResponse; a null or any other Parcelable gives the listener null.
        PassportParams.PassportParamsBuilder passportParamsBuilder = new PassportParams.PassportParamsBuilder()
                .url(url)
                .setJsbEnabled(true)
                .setParamsHelper(PassportParams.PassportParamsHelper.create(AppInfo.info, true, null))
                .setRequestOptions(PassportParams.RequestOptionsParams.of("none", null))
                .setPageLoadListener(new QRCodeAuthPJWPLL(url,
                        authenticatorResponse instanceof LocalFeaturesManagerResponse
                                ? (LocalFeaturesManagerResponse) authenticatorResponse : null));
        return PassportJsbWebViewActivity.makeIntent(context, passportParamsBuilder.build());
    }

    @Override
    public Intent getAccountNotificationActivityIntentImpl(Context context, Parcelable authenticatorResponse, String url, String appName, Bundle userInfo) {
        // Unlike the QR code page, this page turns on notification mode, uses default request
        // options and passes empty interceptor and prepare-task arrays.
        PassportParams.PassportParamsBuilder paramsBuilder = new PassportParams.PassportParamsBuilder()
                .url(url)
                .setJsbEnabled(true)
                .setNotificationMode(true)
                .setParamsHelper(PassportParams.PassportParamsHelper.create(AppInfo.info, true, null))
                .setOptions(PassportParams.Options.create(true))
                .setRequestOptions(PassportParams.RequestOptionsParams.createDefault())
                .setUrlHandlingParams(PassportParams.UrlHandlingParams.create(new UrlInterceptor[0], new UrlLoadPrepareTask[0], null));
        Intent intent = PassportJsbWebViewActivity.makeIntent(context, paramsBuilder.build());
        // These extras are added after makeIntent has built the Intent, beside whatever it stored.
        intent.putExtra("service_id", appName);
        intent.putExtra("accountAuthenticatorResponse", authenticatorResponse);
        // userInfo is copied in last, so a key of the same name in it replaces "service_id" or
        // "accountAuthenticatorResponse"; a null userInfo adds nothing.
        if (userInfo != null) {
            intent.putExtras(userInfo);
        }
        return intent;
    }

    @Override
    public Intent getFamilyHomePageIntentImpl(Context context, String familyUrl) {
        // Here the helper gets "passport_h5" as its third argument instead of null, and no request
        // options are set.
        PassportParams.PassportParamsBuilder paramsBuilder = new PassportParams.PassportParamsBuilder()
                .url(familyUrl)
                .setParamsHelper(PassportParams.PassportParamsHelper.create(AppInfo.info, true, "passport_h5"))
                .setJsbEnabled(true);
        return PassportJsbWebViewActivity.makeIntent(context, paramsBuilder.build());
    }
}
