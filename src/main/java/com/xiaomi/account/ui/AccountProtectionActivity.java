/*
 * Shows an AccountProtectionFragment as the whole content of a MIUI activity by adding it under
 * android.R.id.content through the platform fragment manager in onCreate.
 */
package com.xiaomi.account.ui;

import android.os.Bundle;

import com.xiaomi.passport.utils.FriendlyFragmentUtils;

import miui.app.Activity;

public class AccountProtectionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccountProtectionFragment fragment = new AccountProtectionFragment();
        FriendlyFragmentUtils.addFragment(getFragmentManager(), android.R.id.content, fragment);
    }
}
