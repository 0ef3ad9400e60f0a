package com.xiaomi.account.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.settings.SettingsPreferenceFragment;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;

import account.cloud.IntentUtils;
import common.Logger;

/**
 * The launcher activity: the account's home page. Another app that names itself with the extra
 * key_package_name gets the same page with a back button. With no account signed in it opens
 * sign-in instead.
 */
public class AccountSettingsActivity extends BaseActivity {
    private static final String TAG = "AccountSettingsActivity";

    public static Intent getAccountSettingsActivityIntent(Context context) {
        return new Intent(context, AccountSettingsActivity.class);
    }

    @Override
    protected boolean isMainEntranceActivity() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AccountManagerHelper.getInstance(this).getXiaomiAccount() == null) {
            Logger.info(TAG, "no xiaomi account, open login");
            Intent intent = IntentUtils.getLoginIntent(this, "account setting");
            intent.putExtra("extra_is_from_account_home_page", true);
            startActivity(intent);
            finish();
            return;
        }
        if (savedInstanceState == null) {
            Fragment fragment = TextUtils.isEmpty(getIntent().getStringExtra("key_package_name"))
                    ? new SettingsPreferenceFragment() : new AccountSettingsFromOtherAppFragment();
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
