/*
 * Common base for login and registration screens. It gives several ways to finish that report a
 * result bundle to the account authenticator and the caller. It sends the user on when an account
 * is already signed in, maps back and Up to a cancelled result, and finishes at once when
 * AccessChecker rejects the caller.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Trace;
import android.view.MenuItem;
import android.view.WindowManager;

import account.cloud.BuildInfo;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.ActivityFinishUtil;
import com.xiaomi.passport.utils.DeviceIdHelper;
import common.AccessChecker;

public class LoginRegBaseActivity extends AccountAuthenticatorActivity {

    protected void finishOnResult(int result) {
        finishOnResult(result, null, null);
    }

    /**
     * The result bundle goes to the AccountAuthenticatorResponse taken from the intent through
     * AccountManagerHelper. The finish animation flag is true only for RESULT_OK.
     */
    protected void finishOnResult(int result, String username, String errorMsg) {
        AccountManagerHelper.getInstance(this).setAuthenticatorResult(getIntent().getParcelableExtra(
                AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE),
                DeviceIdHelper.buildResultBundle(result, username, errorMsg));
        setResult(result);
        ActivityFinishUtil.finishWithAnimation(this, RESULT_OK == result);
    }


    /**
     * Unlike the three-argument form, this one stores the bundle with
     * setAccountAuthenticatorResult and returns an Intent. On RESULT_OK, "password_login" is added
     * to both the bundle and the intent; other results carry an empty intent.
     */
    protected void finishOnResult(int result, String username, String errorMsg, boolean fromPasswordLogin) {
        Bundle data = DeviceIdHelper.buildResultBundle(result, username, errorMsg);
        Intent intent = new Intent();
        if (result == RESULT_OK) {
            data.putBoolean("password_login", fromPasswordLogin);
            intent.putExtra("password_login", fromPasswordLogin);
        }
        setAccountAuthenticatorResult(data);
        setResult(result, intent);
        ActivityFinishUtil.finishWithAnimation(this, RESULT_OK == result);
    }

    /**
     * Returns true once the activity has been finished with RESULT_OK and the existing account
     * name, so the caller must stop its own setup. Outside the setup guide it first opens account
     * settings.
     */
    protected boolean finishIfAccountExist() {
        Account existAccount = AccountManagerHelper.getInstance(this).getCurrentAccount();
        if (existAccount != null) {
            if (!mOnSetupGuide) {
                startActivity(AccountSettingsActivity.getAccountSettingsActivityIntent(this));
            }
            finishOnResult(RESULT_OK, existAccount.name, null);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack, back ends the screen as RESULT_CANCELED; otherwise it pops the
        // top fragment.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finishOnResult(RESULT_CANCELED);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Trace.beginSection("LoginBaseActivityCreate");
        // super.onCreate is still called on the rejected path because Android requires it before
        // finishing. Trace.endSection is called on both paths to close the section begun above.
        if (!new AccessChecker().check(this)) {
            super.onCreate(savedInstanceState);
            finish();
            Trace.endSection();
            return;
        }
        super.onCreate(savedInstanceState);
        // Private builds show this window over the lock screen and turn the screen on.
        if (BuildInfo.isPrivateBuild) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        Trace.endSection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up button is handled the same way as the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
