/*
 * Lifecycle listener for the QR code login page that decides, when the page exits, whether the
 * scan succeeded and reports it to the stored response. Success is read from the WebView cookies
 * for the auth URL: only a scanInfo cookie holding exactly "0" counts. The result is passed as a
 * boolean in a Bundle through AccountManagerHelper.setAuthenticatorResult, and the other lifecycle
 * callbacks do nothing.
 */
package com.xiaomi.passport.ui.action;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.webkit.CookieManager;

import com.xiaomi.accountsdk.account.DeviceDetailFragment;
import com.xiaomi.passport.LocalFeatures.LocalFeaturesManagerResponse;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.AppInfo;
import com.xiaomi.passport.webview.PassportJsbWebPageLifecycleListener;

import java.util.Map;

/**
 * 扫码登录页面关闭监听, 并获得处理结果
 */
public class QRCodeAuthPJWPLL implements PassportJsbWebPageLifecycleListener {
    public final String qrCodeAuthUrl;
    public final LocalFeaturesManagerResponse response;

    public QRCodeAuthPJWPLL(String authUrl, LocalFeaturesManagerResponse response) {
        this.qrCodeAuthUrl = authUrl;
        this.response = response;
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
        // A result is sent on every exit, so closing the page before scanning reports false rather
        // than nothing.
        boolean result = isQRCodeAuthSuccess();
        Bundle bundle = new Bundle();
        bundle.putBoolean("booleanResult", result);
        // The outcome travels under the "booleanResult" key, built with the application context
        // rather than the exiting activity.
        AccountManagerHelper.getInstance(DeviceDetailFragment.getAppContext()).setAuthenticatorResult(response, bundle);
    }

    private boolean isQRCodeAuthSuccess() {
        // CookieManager returns null when no cookies are stored for this URL, which is treated as
        // failure.
        String cookieStr = CookieManager.getInstance().getCookie(qrCodeAuthUrl);
        if (cookieStr == null) {
            return false;
        }
        Map<String, String> cookiesMap = AppInfo.parseCookies(cookieStr);
        // A missing key gives null, and the comparison below returns false for it; "scanInfo=1" is
        // false as well.
        String scanInfo = cookiesMap.get("scanInfo");
        //扫码成功的scanInfo值为0
        return String.valueOf(0).equals(scanInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.qrCodeAuthUrl);
        dest.writeParcelable(this.response, flags);
    }

    /**
     * Reads the URL and then the response, the same order writeToParcel uses.
     */
    protected QRCodeAuthPJWPLL(Parcel in) {
        this.qrCodeAuthUrl = in.readString();
        this.response = in.readParcelable(LocalFeaturesManagerResponse.class.getClassLoader());
    }

    public static final Creator<QRCodeAuthPJWPLL> CREATOR = new Creator<QRCodeAuthPJWPLL>() {
        @Override
        public QRCodeAuthPJWPLL createFromParcel(Parcel source) {
            return new QRCodeAuthPJWPLL(source);
        }

        @Override
        public QRCodeAuthPJWPLL[] newArray(int size) {
            return new QRCodeAuthPJWPLL[size];
        }
    };
}
