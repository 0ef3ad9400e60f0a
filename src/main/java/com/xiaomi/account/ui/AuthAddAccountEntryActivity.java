package com.xiaomi.account.ui;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.xiaomi.account.XiaomiOAuthResponse;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import common.Logger;

/**
 * The sign-in that the auth service opens when an app asks for OAuth while no account is signed in: the system
 * account is added through this app's authenticator (its sign-in screen), then the service's callback
 * ("extra_response") gets KEY_BOOLEAN_RESULT true once an account is signed in, or a cancel.
 */
public class AuthAddAccountEntryActivity extends BaseActivity {
    private static final String TAG = "AuthAddAccountEntryActivity";

    private XiaomiOAuthResponse mResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().setExtrasClassLoader(XiaomiOAuthResponse.class.getClassLoader());
        mResponse = getIntent().getParcelableExtra("extra_response");
        if (savedInstanceState != null) {
            return;
        }
        AccountManager.get(this).addAccount(AccountManagerHelper.ACCOUNT_TYPE, null, null, null, this,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            future.getResult();
                        } catch (Exception e) {
                            Logger.w(TAG, "add account", e);
                        }
                        onAddAccountDone();
                    }
                }, null);
    }

    private void onAddAccountDone() {
        if (mResponse != null) {
            if (AccountManagerHelper.getInstance(this).getXiaomiAccount() != null) {
                Bundle result = new Bundle();
                result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
                mResponse.onResult(result);
            } else {
                mResponse.onCancel();
            }
            mResponse = null;
        }
        finish();
    }
}
