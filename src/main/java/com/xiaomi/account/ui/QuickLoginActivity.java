/*
 * Shows the quick-login confirmation screen for the signed-in account by choosing between a FIDO2
 * confirmation fragment and a password fragment. onCreate first requires the access check to pass
 * and an account to exist. Then, only when no fragment already fills the content area,
 * switchQuickLoginFragment reads the launch extras. If FIDO2 confirmation is requested, it asks
 * AccountFido2Helper asynchronously whether the account is registered: true picks the FIDO2
 * fragment, while false, an error or no FIDO2 request picks the password fragment. The helper
 * created for that query is released in onDestroy.
 */
package com.xiaomi.account.ui;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.xiaomi.account.StyleIds;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.utils.SystemHelper;

import callback.ResultCallback;

import account.fido2.AccountFido2Helper;

import common.AccessChecker;
import common.Logger;

/**
 * 快捷登录的 Activity，这里会根据一些开关和 FIDO2 的情况去判断是否显示 Fido2 确认页面
 */
public class QuickLoginActivity extends AccountAuthenticatorActivity {
    private static final String TAG = "QuickLoginActivity";

    /**
     * Created only when the intent asks for FIDO2 confirmation and null otherwise, which is why
     * onDestroy checks it before calling release.
     */
    private AccountFido2Helper mAccountFido2Helper;

    /**
     * Both launchers pass the launching intent's extras to the new fragment as its arguments, so
     * the caller's extras reach whichever screen is chosen.
     */
    private void goToFido2ConfirmFragment(Intent intent) {
        Logger.log(TAG, "goToFido2ConfirmFragment>>>");
        Fido2ConfirmFragment fido2ConfirmFragment = new Fido2ConfirmFragment();
        fido2ConfirmFragment.setArguments(intent.getExtras());
        SystemHelper.addFragment(this, fido2ConfirmFragment, true);
    }

    private void goToPasswordConfirmFragment(Intent intent) {
        Logger.log(TAG, "goToPasswordConfirmFragment>>>");
        QuickLoginByPasswordFragment quickLoginByPasswordFragment = new QuickLoginByPasswordFragment();
        quickLoginByPasswordFragment.setArguments(intent.getExtras());
        SystemHelper.addFragment(this, quickLoginByPasswordFragment, true);
    }

    private void switchQuickLoginFragment(Account account) {
        Intent intent = getIntent();
        boolean isUseFido2Confirm = intent.getBooleanExtra("extra_is_use_fido2_confirm", false);
        String fidoScene = intent.getStringExtra("extra_fido2_scene");
        // A missing or empty scene extra falls back to the CONFIRM usage scene, so the
        // registration query always receives a scene value.
        if (TextUtils.isEmpty(fidoScene)) {
            fidoScene = AccountFido2Helper.UsageScene.CONFIRM.value;
        }
        Logger.log(TAG, "switchQuickLoginFragment>>>" +
                "isUseFido2Confirm=" + isUseFido2Confirm +
                "  fidoScene=" + fidoScene);
        if (isUseFido2Confirm) {
            mAccountFido2Helper = new AccountFido2Helper(this);
            mAccountFido2Helper.isRegistered(account.name, true, fidoScene, new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    handleRegistered(result);
                }

                @Override
                public void onError(Throwable error) {
                    // Any failure of the registration query falls back to the password screen, so
                    // the activity is never left without a fragment.
                    Logger.log(TAG, "switchQuickLoginFragment>>>onOperationFailed");
                    goToPasswordConfirmFragment(intent);
                }

                void handleRegistered(Boolean isRegistered) {
                    Logger.log(TAG, "switchQuickLoginFragment>>>isRegistered=" + isRegistered);
                    if (isRegistered) {
                        goToFido2ConfirmFragment(intent);
                    } else {
                        goToPasswordConfirmFragment(intent);
                    }
                }
            });
        } else {
            goToPasswordConfirmFragment(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!new AccessChecker().check(this)) {
            finish();
            return;
        }
        AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(this);
        Account account = accountManagerHelper.getAccount();
        if (account == null) {
            finish();
            return;
        }
        // After recreation the fragment manager restores the earlier fragment into the content
        // area. Choosing again only when that area is empty avoids stacking a second fragment and
        // repeating the FIDO2 query.
        boolean isNotExistFragment = getSupportFragmentManager().findFragmentById(android.R.id.content) == null;
        Logger.log(TAG, "onCreate>>>" +
                "isNotExistFragment=" + isNotExistFragment);
        if (isNotExistFragment) {
            switchQuickLoginFragment(account);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAccountFido2Helper != null) {
            mAccountFido2Helper.release();
        }
    }

    @Override
    public void setThemeDirectly(int theme) {
        super.setThemeDirectly(StyleIds.THEME_QUICK_LOGIN);
    }
}
