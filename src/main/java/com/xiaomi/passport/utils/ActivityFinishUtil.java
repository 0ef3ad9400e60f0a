/*
 * Finishes an activity, first letting it play a provision step transition when it implements
 * IProvisionAnimController. The controller gets the finish action as a runnable and returns
 * whether it played the animation. If it did not, or the activity is not a controller, the
 * activity finishes at once.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;

import com.xiaomi.passport.ui.IProvisionAnimController;

public class ActivityFinishUtil {
    private ActivityFinishUtil() {
    }

    public static void finishWithAnimation(final Activity activity, boolean goNext) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };

        boolean playAnim = false;
        if (activity instanceof IProvisionAnimController) {
            IProvisionAnimController controller = (IProvisionAnimController) activity;
            // goNext picks the forward transition, false the backward one.
            if (goNext) {
                playAnim = controller.showGoNextStepAnimationAndRunPendingActionIfInProvision(runnable);
            } else {
                playAnim = controller.showGoBackStepAnimationAndRunPendingActionIfInProvision(runnable);
            }
        }

        if (!playAnim) {
            runnable.run();
        }
    }
}
