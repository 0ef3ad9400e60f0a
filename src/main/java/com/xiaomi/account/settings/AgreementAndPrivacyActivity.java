/*
 * Hosts the agreement-and-privacy fragment as the activity's whole content and records a view
 * event on each creation, including recreation.
 */
package com.xiaomi.account.settings;

import android.os.Bundle;

import com.xiaomi.account.ui.BaseActivity;
import com.xiaomi.passport.utils.FragmentUtils;

import metrics.stats.StatTracker;

public class AgreementAndPrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the earlier fragment and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            AgreementAndPrivacyFragment fragment = new AgreementAndPrivacyFragment();
            FragmentUtils.addFragment(getSupportFragmentManager(),
                    android.R.id.content, fragment);
        }
        StatTracker.getInstance().track("view", "593.65.0.1.20611");
    }
}
