/*
 * Adds security verification to the loading-dialog base through one SecurityVerifyProxy per
 * fragment. The proxy is created on the first beginSecurityVerify call with the current activity
 * and reused after that. Each call sets the verify type and optional CaptchaView before starting
 * the check, and the result goes to the supplied callback. finishSecurityVerify only dismisses the
 * proxy, while onDestroy releases and drops it after the base class has dismissed any loading
 * dialog.
 */
package com.xiaomi.account.ui;

import com.xiaomi.passport.widget.CaptchaView;

import common.Logger;

import security.verify.SecurityVerifyCallback;
import security.verify.SecurityVerifyParam;
import security.verify.SecurityVerifyProxy;

public class SecurityVerifyFragment extends LoadingBaseFragment {
    private static final String TAG = "SecurityVerifyBaseFragment";

    private SecurityVerifyProxy mSecurityVerifyProxy;

    protected void beginSecurityVerify(String verifyType, SecurityVerifyParam param, SecurityVerifyCallback callback) {
        // Passing null means no captcha view is used.
        this.beginSecurityVerify(verifyType, param, callback, null);
    }

    protected void beginSecurityVerify(String verifyType, SecurityVerifyParam param, SecurityVerifyCallback callback, CaptchaView captchaView) {
        // The subclass's simple name is logged so that calls from different screens can be told
        // apart.
        Logger.info(TAG, getSimpleClassName() + ".beginSecurityVerify>>>captchaView=" + captchaView + "   verifyType=" + verifyType + "   param=" + param);
        if (mSecurityVerifyProxy == null) {
            mSecurityVerifyProxy = new SecurityVerifyProxy(getActivity());
        }
        mSecurityVerifyProxy.setVerifyTypeAndView(verifyType, captchaView);
        mSecurityVerifyProxy.beginVerify(param, callback);
    }

    private String getSimpleClassName() {
        return getClass().getSimpleName();
    }

    protected void finishSecurityVerify() {
        if (mSecurityVerifyProxy != null) {
            mSecurityVerifyProxy.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSecurityVerifyProxy != null) {
            mSecurityVerifyProxy.release();
            mSecurityVerifyProxy = null;
        }
    }
}
