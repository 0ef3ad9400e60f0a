/*
 * Supplies steps to run before a web view loads a URL. Each step is a
 * PassportJsbWebView.UrlLoadPrepareRunnable whose run gets a Context and mutable header and
 * parameter maps. One step wipes cookies, one signs headers with an activator token, one writes
 * device and login cookies for the account domain, and one fetches service cookies for a given
 * URL. The two account-based steps switch MiAccountManager to the system account when running in
 * it, then act only if an account is found.
 */
package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.content.Context;
import android.webkit.CookieManager;

import com.xiaomi.account.authenticator.AuthenticatorUtil;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.hasheddeviceidlib.HashedDeviceIdUtil;
import com.xiaomi.accountsdk.utils.FidNonce;
import com.xiaomi.accountsdk.utils.UserSpaceIdUtil;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.jsb.PassportJsbWebView;

import java.util.HashMap;
import java.util.Map;

public class UrlLoadPrepareRunnableFactory {

    public static class RemoveAllCookies implements PassportJsbWebView.UrlLoadPrepareRunnable {

        @Override
        public void run(Context context, Map<String, String> headers, Map<String, String> params) {
            // Clears every cookie held by the process-wide CookieManager; headers and params are
            // left alone.
            CookieManager.getInstance().removeAllCookie();
        }
    }

    /**
     * 填充 Header：{@link ActivatorTokenSign#fillHeaders}
     */
    public static class HeaderFillActivatorToken implements PassportJsbWebView.UrlLoadPrepareRunnable {

        @Override
        public void run(Context context, Map<String, String> headers, Map<String, String> params) {
            ActivatorTokenSign.fillHeaders(context, headers);
        }
    }

    /**
     * 填充 Cookie：登录态(userId/passToken)，deviceId/fidNonce/userSpaceId
     */
    public static class CookieFillAccountDeviceParams implements PassportJsbWebView.UrlLoadPrepareRunnable {

        @Override
        public void run(Context context, Map<String, String> headers, Map<String, String> params) {
            // 基础的关于登录相关的参数: passToken/deviceId/fidNonce/userSpaceId 写入 cookie
            Map<String, String> cookieParams = new HashMap<>();
            cookieParams.put("deviceId",
                    new HashedDeviceIdUtil(XMPassportSettings.getApplicationContext()).getHashedDeviceIdNoThrow());

            FidNonce fidNonce = new FidNonce.Builder().build(FidNonce.Type.WEB_VIEW);
            // A null nonce drops both fidNonce keys, but the other cookies are still written.
            if (fidNonce != null) {
                cookieParams.put("fidNonce", fidNonce.plain);
                cookieParams.put("fidNonceSign", fidNonce.sign);
            }
            cookieParams.put("userSpaceId",
                    UserSpaceIdUtil.getUserSpaceId());

            MiAccountManager miAccountManager = MiAccountManager.get(context);
            // Switching before getXiaomiAccount makes that lookup go through the system account
            // when the app runs in it.
            if (MiAccountManager.isInSystemAccount(context)) {
                miAccountManager.setUseSystem();
            }
            Account account = miAccountManager.getXiaomiAccount();
            // With no account, only the device cookies are written; userId is the account name and
            // passToken is read for that account.
            if (account != null) {
                String passToken = AuthenticatorUtil.getPassToken(context, account);
                cookieParams.put("userId", account.name);
                cookieParams.put("passToken", passToken);
            }
            // The whole map goes to one fixed account-domain URL, whatever URL is being loaded.
            HttpCookies.set("https://.account.xiaomi.com/", cookieParams);
        }
    }

    /**
     * 填充动态 Cookie
     */
    public static class CookieFillAutoLogin implements PassportJsbWebView.UrlLoadPrepareRunnable {

        /**
         * Service id handed to STSCookies when fetching cookies.
         */
        private final String autoLoginServiceId;
        /**
         * Used both for the URL check and as the URL the fetched cookies are set on.
         */
        private final String cookieUrl;

        public CookieFillAutoLogin(String autoLoginServiceId, String cookieUrl) {
            this.autoLoginServiceId = autoLoginServiceId;
            this.cookieUrl = cookieUrl;
        }

        @Override
        public void run(Context context, Map<String, String> headers, Map<String, String> params) {
            MiAccountManager miAccountManager = MiAccountManager.get(context);
            if (MiAccountManager.isInSystemAccount(context)) {
                miAccountManager.setUseSystem();
            }
            Account account = miAccountManager.getXiaomiAccount();
            // With no account, or a cookie URL off the account server, this step writes nothing: no
            // userId param and no cookies.
            if (account == null || !DeviceIdHelper.isTrustedUrl(this.cookieUrl)) {
                return;
            }

            HashMap<String, String> stsCookies = new HashMap<>();

            // userId goes into the request params, not a cookie, and only after the URL check
            // passes.
            params.put("userId", account.name);

            // Cookies are fetched into a fresh map first, so set below writes only what this
            // request returned.
            STSCookies.requestAndFill(context, this.autoLoginServiceId, stsCookies);

            HttpCookies.set(this.cookieUrl, stsCookies);
        }
    }
}
