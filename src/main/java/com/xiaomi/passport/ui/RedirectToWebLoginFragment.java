/*
 * Shows a WebView that loads a bind URL taken from the arguments, with extra cookies set, and
 * checks each navigation's cookies for a marker that the web flow finished or was cancelled. For a
 * bind run (IS_SNS_BIND true), that marker closes the activity and starts a user-data query. For a
 * login run, userId and passToken are read from the cookies and passed to a LoginUIController,
 * whose success callback reaches onLoginSuccess. A login request from the page is answered by
 * fetching a weblogin auth token for the first matching account and loading it as the next URL.
 * onCreate clears cookies before onCreateView sets up the WebView.
 */
package com.xiaomi.passport.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.XiaomiAccountTaskService;
import com.xiaomi.account.ui.IBackPressable;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.utils.VersionUtils;
import com.xiaomi.accountsdk.utils.WebViewDeviceIdUtil;
import com.xiaomi.accountsdk.utils.WebViewNativeUserAgentUtil;
import com.xiaomi.passport.R;
import com.xiaomi.passport.deeplink.AccountHybridViewClient;
import com.xiaomi.passport.snscorelib.SNSManager;
import com.xiaomi.passport.snscorelib.internal.entity.SNSBindParameter;
import com.xiaomi.passport.snscorelib.internal.utils.SNSCookieManager;
import controller.LoginUIController;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RedirectToWebLoginFragment extends BaseFragment implements IBackPressable {
    /**
     * Argument key for an optional id; when it is non-empty it is also set as a cookie of the same
     * name for the page.
     */
    public static final String C_USER_ID = "cUserId";
    /**
     * Argument key that selects the outcome at completion: true closes the activity and queries
     * user data, false finishes a login from the cookies.
     */
    public static final String IS_SNS_BIND = "is_sns_bind";
    private static final String TAG = "WebLoginFragment";
    private WebView mWebView;
    private LoginUIController mLoginUIController;
    // 微信，google,facebook
    private String mSnsType;
    // 是否是关联的逻辑，true绑定，false登陆
    private boolean mIsSnsBind;
    private CookieManager mCookieManager;

    public RedirectToWebLoginFragment() {
    }

    /**
     * The intent extras are merged first and the given bundle second, so a key present in both
     * takes the bundle's value; either source may be null.
     */
    public static RedirectToWebLoginFragment newInstance(Activity activity, Bundle bundle) {
        RedirectToWebLoginFragment fragment = new RedirectToWebLoginFragment();
        Bundle argument = new android.os.Bundle();
        Bundle extra = activity.getIntent().getExtras();
        if (extra != null) {
            argument.putAll(extra);
        }
        if (bundle != null) {
            argument.putAll(bundle);
        }
        fragment.setArguments(argument);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because shouldOverrideUrlLoading reads the cookies of each URL through
        // it.
        mCookieManager = CookieManager.getInstance();
        // start with no stored cookies
        mCookieManager.removeAllCookie();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snslogin_activity, container, false);
        mWebView = view.findViewById(R.id.sns_webview2);
        snsLogin(savedInstanceState);
        return view;
    }

    @Override
    public void onDestroy() {
        mWebView.destroy();
        // The controller exists only once onLoginEnd has run. Setting mWebView to null here makes
        // a late auth-token callback skip its load.
        if (mLoginUIController != null) {
            mLoginUIController.cancel();
            mLoginUIController = null;
        }
        mWebView = null;
        super.onDestroy();
    }

    private void snsLogin(Bundle savedInstanceState) {
        Log.i(TAG, "snsLogin..start");
        Bundle argument = getArguments();
        // The arguments must carry sns_bind_parameter, since its URL and tokens feed the cookies
        // and the first load below.
        SNSBindParameter bindParameter = argument.getParcelable("sns_bind_parameter");
        mSnsType = argument.getString(SNSControl.EXTRA_SNS_TYPE);
        mIsSnsBind = argument.getBoolean(IS_SNS_BIND, false);
        String cUserId = argument.getString(C_USER_ID);
        String locale = SNSManager.getLocaleString(Locale.getDefault());

        WebSettings settings = mWebView.getSettings();
        String userAgent = SNSManager.getUserAgent(getActivity());
        // The user agent is the SNSManager value followed by fixed SDK and hybrid-view tags, with
        // VersionUtils.getVersion() inserted after the PassportSDK tag.
        mWebView.getSettings()
                .setUserAgentString(userAgent + " AndroidSnsSDK/0.0.1 PassportSDK/NotificationWebView/"
                        + VersionUtils.getVersion() + " XiaoMi/HybridView/");
        settings.setJavaScriptEnabled(true);
        settings.setDatabaseEnabled(true);

        // add deviceId for web use
        new WebViewDeviceIdUtil().setupDeviceIdForAccountWeb(mWebView);

        // The client is set before any load, so the first navigation already goes through
        // mWebViewClient's cookie check and login-request handling.
        mWebView.setWebViewClient(mWebViewClient);

        // The map always holds the two bind-token entries, and holds cUserId only when that value
        // is non-empty.
        Map<String, String> cookieMap = new HashMap<>();
        if (!TextUtils.isEmpty(cUserId)) {
            cookieMap.put(C_USER_ID, cUserId);
        }
        cookieMap.put("sns_token_ph", bindParameter.sns_token_ph);
        cookieMap.put("sns_weixin_openId", bindParameter.sns_weixin_openId);
        new WebViewNativeUserAgentUtil().setupUserAgentForAccountWeb(mWebView);
        SNSCookieManager.setupCookiesForAccountWeb(mWebView, cookieMap);

        // After recreation, the saved WebView history is restored instead of reloading. Otherwise
        // the bind URL is loaded with "&_locale=" and the SNSManager locale string appended, so
        // the URL is expected to already carry a query part.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            mWebView.loadUrl(bindParameter.snsBindUrl + "&_locale=" + locale);
        }
    }

    /**
     * Runs on each page start; the visibility is set only when the view is not already visible.
     */
    private void showWebView() {
        if (mWebView.getVisibility() != View.VISIBLE) {
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    WebViewClient mWebViewClient = new AccountHybridViewClient() {
        @Override
        public void onReceivedLoginRequest(WebView view, String s, String s1, String s2) {
            // Only requests whose s equals the same account type string used for the lookup below
            // are answered; s2 becomes part of the token type.
            if (!"com.xiaomi".equals(s)) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            AccountManager mAccountManager = AccountManager.get(activity);
            Account[] accounts = mAccountManager.getAccountsByType("com.xiaomi");
            // Without an account of that type the request is ignored; otherwise accounts[0] is
            // used.
            if (accounts.length == 0) {
                return;
            }
            // For example, s2 "abc" requests the token type "weblogin:abc".
            String mAuthtokenType = "weblogin:" + s2;
            AccountManagerCallback<Bundle> amCallback = new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> future) {
                    String url = null;
                    try {
                        // The returned authtoken is loaded as a URL. On cancellation, I/O or
                        // authenticator errors the trace is printed and nothing loads. The
                        // mWebView check covers a callback that arrives after onDestroy.
                        url = future.getResult().getString("authtoken");
                    } catch (OperationCanceledException | IOException | AuthenticatorException e) {
                        e.printStackTrace();
                    }
                    if (url != null && mWebView != null) {
                        mWebView.loadUrl(url);
                    }
                }
            };

            // Passing the activity lets AccountManager start any needed UI itself; with a null
            // handler the callback is posted to the main thread.
            mAccountManager.getAuthToken(
                    accounts[0], mAuthtokenType, null, activity, amCallback, null
            );
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showWebView();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The cookies are those of the URL about to load. The flow has ended when they contain
            // "sns-bind-step" together with "bind-finish" or "bind-cancel", so a cancel is handled
            // the same way as a finish.
            String cookieValue = mCookieManager.getCookie(url);
            if (!TextUtils.isEmpty(cookieValue)) {
                if (cookieValue.contains("sns-bind-step") && (cookieValue.contains("bind-finish")
                        || cookieValue.contains("bind-cancel"))) {
                    Log.i(TAG, "bind-finish");
                    if (mIsSnsBind) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            activity.finish();
                            XiaomiAccountTaskService.startQueryUserData(activity);
                        }
                    } else {
                        String passToken = SNSCookieManager.extractFromCookieString(cookieValue,
                                "passToken");
                        String userId = SNSCookieManager.extractFromCookieString(cookieValue,
                                "userId");
                        onLoginEnd(userId, passToken);
                    }
                    // Returning true stops the WebView from loading this URL once the flow has
                    // ended.
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    @Override
    protected void onLoginSuccess(AccountInfo accountInfo, boolean isNewAccount) {
        super.onLoginSuccess(accountInfo, isNewAccount);
    }

    /**
     * Builds an AccountInfo from only the userId and passToken and lets LoginUIController add or
     * update the system account. Success goes to onLoginSuccess as an existing account, and
     * failure shows a login-failed dialog. The controller is kept so onDestroy can cancel it.
     */
    private void onLoginEnd(String userId, String passToken) {
        Log.i(TAG, "onLoginEnd");
        AccountInfo accountInfo = new AccountInfo.Builder()
                .userId(userId)
                .passToken(passToken)
                .build();
        mLoginUIController = new LoginUIController(getActivity());
        mLoginUIController.addOrUpdateAccountManager(accountInfo,
                new LoginUIController.OnLoginSuccessRunnable() {
                    @Override
                    public void run(AccountInfo accountInfo) {
                        onLoginSuccess(accountInfo, false);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG, "addOrUpdateAccountManager failed");
                        showDetailMsgDialog(R.string.passport_login_failed,
                                R.string.passport_error_unknown);
                    }
                });
    }

    /**
     * Back presses delivered through IBackPressable do nothing on this page.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Saves the WebView history so that snsLogin restores it instead of reloading the bind URL.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (mWebView != null) {
            mWebView.saveState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }
}
