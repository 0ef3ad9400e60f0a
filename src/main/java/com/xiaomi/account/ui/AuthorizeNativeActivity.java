package com.xiaomi.account.ui;

import android.os.Bundle;

import com.xiaomi.account.XiaomiOAuthResponse;

/**
 * The native OAuth consent screen that the auth service hands to an app: hosts OAuthAuthorizeFragment
 * with the request's parameters ("url_param") and reports to the app's callback in them.
 */
public class AuthorizeNativeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle params = getIntent().getBundleExtra("url_param");
            if (params == null) {
                finish();
                return;
            }
            params.setClassLoader(XiaomiOAuthResponse.class.getClassLoader());
            OAuthAuthorizeFragment fragment = new OAuthAuthorizeFragment();
            fragment.setArguments(params);
            fragment.setResponse(params.getParcelable("extra_response"));
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment).commit();
        }
    }
}
