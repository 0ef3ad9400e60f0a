/*
 * Displays the activity_system_ad layout when created and adds nothing beyond what BaseActivity
 * provides.
 */
package com.xiaomi.account.settings;

import android.os.Bundle;

import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.ui.BaseActivity;

public class SystemAdActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutRes.activity_system_ad);
    }
}
