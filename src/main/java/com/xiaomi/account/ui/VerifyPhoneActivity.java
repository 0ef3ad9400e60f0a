/*
 * Hosts the phone-verification choice screen: with an account present it shows
 * SelectVerifyPhoneFragment, handing it the launching intent's extras, and otherwise closes at
 * once.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.os.Bundle;

import com.xiaomi.passport.utils.FriendlyFragmentUtils;

import miui.accounts.ExtraAccountManager;
import miui.app.Activity;

public class VerifyPhoneActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account account = ExtraAccountManager.getXiaomiAccount(this);
        // Without an account there is nothing to verify, so the activity finishes before any
        // fragment is added; the return keeps onCreate from going on.
        if (account == null) {
            this.finish();
            return;
        }

        SelectVerifyPhoneFragment fragment = new SelectVerifyPhoneFragment();
        fragment.setArguments(this.getIntent().getExtras());
        // The fragment fills android.R.id.content, the activity's root view, so no layout of its
        // own is inflated.
        FriendlyFragmentUtils.addFragment(getFragmentManager(), android.R.id.content,
                fragment);

    }
}
