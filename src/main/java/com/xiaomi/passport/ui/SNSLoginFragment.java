/*
 * Runs an SNS bind for an account that is already logged in, inside a WebView, and completes the
 * login whatever the outcome. onCreate reads the bind parameter and the account from the
 * arguments. onCreateView restores or prepares the WebView and calls snsBind, and SNSManager
 * reports back through the callback. A finished, cancelled or failed bind, or a network error,
 * each call onLoginSuccess with the same account marked as existing, so a bind problem does not
 * stop the login. onPageFinished only logs.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.R;
import com.xiaomi.passport.sns.snscorelib.SNSManager;
import com.xiaomi.passport.sns.snscorelib.internal.entity.SNSBindParameter;

/**
 * SNS绑定界面
 */
public class SNSLoginFragment extends BaseFragment{
    private static final String TAG = "SNSLoginFragment";
    private WebView mWebView;
    private SNSBindParameter mSNSBindParameter;
    private AccountInfo mAccountInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must be created with
        // arguments that hold both entries.
        Bundle bundle = getArguments();
        mSNSBindParameter = bundle.getParcelable("sns_bind_parameter");
        mAccountInfo = bundle.getParcelable(SNSControl.EXTRA_ACCOUNT_INFO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.snslogin_activity, container, false);
        mWebView = view.findViewById(R.id.sns_webview2);
        // After recreation, the WebView state is restored, and the bind starts again on the new
        // WebView, so that its outcome still reaches this page.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        }
        snsBind();
        return view;
    }


    private void snsBind() {
        // The bind uses the restored or fresh mWebView. The callback methods are the only path by
        // which this page moves on.
        SNSManager.snsBind(mSNSBindParameter, mAccountInfo, mWebView, new SNSManager.SNSBindCallback() {
            @Override
            protected void onSNSBindFinished() {
                Log.i(TAG,"onSNSBindFinished");
                onLoginSuccess(mAccountInfo,false);
            }

            @Override
            protected void onSNSBindCancel() {
                Log.w(TAG,"onSNSBindCancel");
                onLoginSuccess(mAccountInfo,false);
            }

            @Override
            protected void onPageFinished() {
                Log.w(TAG,"onPageFinished");
            }

            // code and message are only logged; the user sees no error, and login proceeds as
            // after a successful bind.
            @Override
            protected void onSNSBindFailed(int code, String message) {
                Log.e(TAG,"onSNSBindFailed:code="+code+",message="+message);
                onLoginSuccess(mAccountInfo,false);
            }

            @Override
            protected void onNetWorkErrorException() {
                Log.e(TAG,"onNetWorkErrorException");
                onLoginSuccess(mAccountInfo,false);
            }
        });
    }

    /**
     * This saved WebView state is what onCreateView restores before snsBind starts again.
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
