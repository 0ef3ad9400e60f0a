package com.xiaomi.account.ui;

import android.os.Bundle;

/**
 * Shows AccountSecurityFragment as the whole content of the screen.
 */
public class AccountSecurityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new AccountSecurityFragment()).commit();
        }
    }
}
