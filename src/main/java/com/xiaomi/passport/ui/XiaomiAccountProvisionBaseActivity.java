/*
 * Base activity for account provisioning screens. It reads the setup-guide flag from the launching
 * intent before the superclass onCreate runs. It reapplies the layout UI mode on create, resume
 * and configuration change. Go-back and go-next animation requests are forwarded to the provision
 * fragment shown in the content container; when no such fragment is visible they return false,
 * meaning no action was deferred. Finish calls and activity starts are logged.
 */
package com.xiaomi.passport.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Trace;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.ui.AreaCodePickerActivity;

import util.IntentUtils;
import common.Logger;

import miuix.appcompat.app.AppCompatActivity;
import miuix.appcompat.app.LayoutUiModeHelper;

public class XiaomiAccountProvisionBaseActivity extends AppCompatActivity implements IProvisionAnimController {

    /**
     * Cached in onCreate from the intent extra "extra_show_skip_login" and read by setLayoutUiMode
     * on every later call.
     */
    protected boolean mOnSetupGuide;

    /**
     * 获取Activity展示的Fragment，不可见或类型不符时返回null
     */
    private XiaomiAccountProvisionBaseFragment getCurrentVisibleFragmentOrNull() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Both conditions are required: a fragment of another type, or one that is not visible,
        // yields null, so animation requests are not forwarded to it.
        if (currentFragment instanceof XiaomiAccountProvisionBaseFragment && currentFragment.isVisible()) {
            return (XiaomiAccountProvisionBaseFragment) currentFragment;
        }
        return null;
    }

    protected boolean isOnSetupGuide() {
        return getIntent().getBooleanExtra("extra_show_skip_login", false);
    }

    /**
     * 方案中(区号选择页除外)不设置LayoutUiMode，其他场景自动设置
     */
    private void setLayoutUiMode() {
        // Off the setup guide every subclass gets the automatic mode; on the guide only
        // AreaCodePickerActivity does.
        if (!mOnSetupGuide || this instanceof AreaCodePickerActivity) {
            LayoutUiModeHelper.autoSetLayoutUiMode(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The Exception is never thrown; it is only handed to the logger so the call stack that
        // finished the activity is recorded.
        Logger.warn(getClass().getSimpleName(), "finish activity", new Exception());
    }

    /**
     * 配置变化后重新设置LayoutUiMode
     *
     * @param newConfig new {@link Configuration}
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayoutUiMode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Trace.beginSection("BaseActivityCreate");
        //先于Fragment初始化
        mOnSetupGuide = isOnSetupGuide();
        super.onCreate(savedInstanceState);
        // Depends on mOnSetupGuide, so it must run after the flag is read above.
        setLayoutUiMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setLayoutUiMode();
    }

    @Override
    public boolean showGoBackStepAnimationAndRunPendingActionIfInProvision(Runnable goBackAction) {
        XiaomiAccountProvisionBaseFragment fragment = getCurrentVisibleFragmentOrNull();
        if (fragment != null) {
            // The fragment's result is passed through unchanged: true means the action was stored
            // to run when the back animation starts.
            return fragment.showGoBackStepAnimationAndRunPendingActionIfInProvision(goBackAction);
        }
        return false;
    }

    @Override
    public boolean showGoNextStepAnimationAndRunPendingActionIfInProvision(Runnable goNextAction) {
        XiaomiAccountProvisionBaseFragment fragment = getCurrentVisibleFragmentOrNull();
        if (fragment != null) {
            // Same delegation for the next step; with no visible provision fragment, false is
            // returned and goNextAction is neither run nor stored.
            return fragment.showGoNextStepAnimationAndRunPendingActionIfInProvision(goNextAction);
        }
        return false;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Logs each start that goes through this overload, with the intent formatted by
        // IntentUtils, before delegating.
        Logger.info(getClass().getSimpleName(), "start activity for " + IntentUtils.toLogString(intent));
        super.startActivityForResult(intent, requestCode, options);
    }
}
