/*
 * Finishes an activity, letting activities that implement IProvisionAnimController play a step
 * animation first. The finish call is wrapped in a runnable and handed to the animation
 * controller. When the controller reports that no animation is running, or the activity is of
 * another type, the runnable runs at once.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;

import com.xiaomi.passport.ui.IProvisionAnimController;

import app.base.BaseAccountFragment;

import component.ViewComponentProvider;

import miuix.appcompat.app.AppCompatActivity;

public abstract class AnimatedFinishUtil {

    public static void finishWithAnimation(final Activity activity, boolean finishFromLeft) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        boolean isRunningAnim;
        if (activity instanceof IProvisionAnimController) {
            IProvisionAnimController a = (IProvisionAnimController) activity;
            // finishFromLeft picks the next-step animation when true and the back-step animation
            // when false. A true result leaves finishing to the controller, because the runnable
            // is then not run here.
            isRunningAnim = finishFromLeft ? a.showGoNextStepAnimationAndRunPendingActionIfInProvision(runnable) : a.showGoBackStepAnimationAndRunPendingActionIfInProvision(runnable);
        } else if (activity instanceof ViewComponentProvider) {
            ((ViewComponentProvider) activity).getViewPublicComponent(BaseAccountFragment.class);
            // both paths end in a NullPointerException
            if (finishFromLeft) {
                AppCompatActivity compatActivity = (AppCompatActivity) activity;
                throw null;
            } else {
                AppCompatActivity compatActivity = (AppCompatActivity) activity;
                throw null;
            }
        } else {
            isRunningAnim = false;
        }
        if (!isRunningAnim) {
            runnable.run();
        }
    }


}
