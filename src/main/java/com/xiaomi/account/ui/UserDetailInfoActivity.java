package com.xiaomi.account.ui;

import android.os.Bundle;

/**
 * Shows UserDetailInfoFragment as the whole content of the screen.
 */
public class UserDetailInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new UserDetailInfoFragment()).commit();
        }
    }
}
