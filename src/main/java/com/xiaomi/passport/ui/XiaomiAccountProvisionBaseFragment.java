/*
 * Provision-step fragment that can defer a back or next navigation action until its step animation
 * begins. The activity forwards requests to the two show...IfInProvision methods. On the setup
 * guide with an animation helper present, the helper is given the title layout height; if its g()
 * (back) or h() (next) call returns true, the action is stored and true is returned. The
 * overridden onBackAnimStart and onNextAminStart callbacks then run the stored action once and
 * clear it. The setup-guide flag comes from the fragment arguments and also hides navigation.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;

import common.Logger;

import miuix.provision.ProvisionBaseFragment;

public class XiaomiAccountProvisionBaseFragment extends ProvisionBaseFragment implements IProvisionAnimController {
    private static final String TAG = "XiaomiAccountProvisionBaseFragment";

    /**
     * is used by PROVISION
     */
    private Runnable mGoNextStepPendingAction;
    /**
     * is used by PROVISION
     */
    private Runnable mGoBackStepPendingAction;
    /**
     * is going setup guide ?
     */

    protected boolean mOnSetupGuide;
    /**
     * is need play provision animation
     */
    protected boolean mPlayProvisionAnimation;

    private void setGoBackStepPendingAction(Runnable action) {
        mGoBackStepPendingAction = action;
    }

    private void setGoNextStepPendingAction(Runnable action) {
        mGoNextStepPendingAction = action;
    }

    @Override
    protected boolean isShowNavigation() {
        // when is on SetupGuide , should hide title , on Settings should show
        return !mOnSetupGuide;
    }


    @Override
    public void onBackAnimStart() {
        if (mGoBackStepPendingAction != null) {
            mGoBackStepPendingAction.run();
            // Cleared after running so a repeated animation start does not run the same action
            // twice.
            mGoBackStepPendingAction = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Uses the same key the activity reads from its intent, but here it is taken only from
            // the fragment arguments.
            mOnSetupGuide = arguments.getBoolean("extra_show_skip_login", false);
        }
    }

    @Override
    public void onNextAminStart() {
        if (mGoNextStepPendingAction != null) {
            mGoNextStepPendingAction.run();
            mGoNextStepPendingAction = null;
        }
    }

    /**
     * 方案中若可播放返回动画，则延迟到动画开始时执行goBackAction
     */
    @Override
    public boolean showGoBackStepAnimationAndRunPendingActionIfInProvision(Runnable goBackAction) {
        if (mOnSetupGuide && mProvisionAnimHelper != null) {
            // The title layout height is passed to the helper before it is asked whether the back
            // animation can run.
            mProvisionAnimHelper.m(getTitleLayoutHeight());
            boolean canRunPendingAnim = mProvisionAnimHelper.g();
            if (canRunPendingAnim) {
                setGoBackStepPendingAction(goBackAction);
                Logger.info(TAG, "delay perform goBackAction");
                return true;
            }
        }
        // False means nothing was stored and goBackAction was not run here.
        return false;
    }

    @Override
    public boolean showGoNextStepAnimationAndRunPendingActionIfInProvision(Runnable goNextAction) {
        if (mOnSetupGuide && mProvisionAnimHelper != null) {
            mProvisionAnimHelper.m(getTitleLayoutHeight());
            boolean canRunPendingAnim = mProvisionAnimHelper.h();
            if (canRunPendingAnim) {
                setGoNextStepPendingAction(goNextAction);
                Logger.info(TAG, "delay perform goNextAction");
                return true;
            }
        }
        // Same contract as the back variant: on false the action is neither stored nor run.
        return false;
    }

}
