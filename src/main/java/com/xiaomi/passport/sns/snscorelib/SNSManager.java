package com.xiaomi.passport.sns.snscorelib;

import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.sns.action.SNSLoginULPT;
import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSBindParameter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import snslogin.SnsUrls;

/**
 * Binds a social sign-in to a signed-in account in a web view: the server's bind page (the
 * bind parameter's address, as the social sign-in handed it over) opens with the account's cookies
 * and the sign-in's state; reaching the server's bind-finish address ends the bind.
 */
public abstract class SNSManager {

    /** What the bind page comes to. */
    public abstract static class SNSBindCallback {
        protected abstract void onSNSBindFinished();

        protected abstract void onSNSBindCancel();

        protected abstract void onPageFinished();

        protected abstract void onSNSBindFailed(int code, String message);

        protected abstract void onNetWorkErrorException();
    }

    public static void snsBind(SNSBindParameter bindParameter, AccountInfo accountInfo, WebView webView,
                               final SNSBindCallback callback) {
        final String url = bindParameter.refreshToken;
        if (url == null) {
            callback.onSNSBindCancel();
            return;
        }
        Map<String, String> cookies = new LinkedHashMap<>();
        new SNSLoginULPT(accountInfo, bindParameter).execute(webView.getContext(), null, new HashMap<>(), cookies);
        CookieManager cookieManager = CookieManager.getInstance();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue());
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                if (target != null && target.startsWith(AccountConstants.resolve(SnsUrls.bindFinishUrl))) {
                    callback.onSNSBindFinished();
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String target) {
                callback.onPageFinished();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (request.isForMainFrame()) {
                    callback.onNetWorkErrorException();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
                if (request.isForMainFrame()) {
                    callback.onSNSBindFailed(response.getStatusCode(), response.getReasonPhrase());
                }
            }
        });
        webView.loadUrl(url);
    }
}
