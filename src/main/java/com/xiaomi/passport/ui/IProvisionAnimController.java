/*
 * Declares back-step and next-step methods, each given a Runnable and returning a boolean.
 */
package com.xiaomi.passport.ui;

public interface IProvisionAnimController {
    boolean showGoBackStepAnimationAndRunPendingActionIfInProvision(Runnable runnable);

    boolean showGoNextStepAnimationAndRunPendingActionIfInProvision(Runnable runnable);
}
