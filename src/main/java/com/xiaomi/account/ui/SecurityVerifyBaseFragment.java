/*
 * Gives subclass fragments one place to run a security check through a single SecurityVerifyProxy
 * tied to the host activity. Each beginSecurityVerify call logs its arguments, sets the verify
 * type and an optional captcha view on the proxy, and then starts the check with the given
 * parameters and callback. finishSecurityVerify ends the check, and does nothing if no check was
 * ever begun.
 */
package com.xiaomi.account.ui;

import androidx.fragment.app.Fragment;

import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.securityCertificate.SecurityVerifyCallback;
import com.xiaomi.passport.securityCertificate.SecurityVerifyParam;
import com.xiaomi.passport.securityCertificate.SecurityVerifyProxy;
import com.xiaomi.passport.widget.CaptchaView;

public class SecurityVerifyBaseFragment extends Fragment {
    private static final String TAG = "SecurityVerifyBaseFragment";
    private SecurityVerifyProxy mSecurityVerifyProxy;

    protected void beginSecurityVerify(String verifyType, SecurityVerifyParam param,
                                       SecurityVerifyCallback callback) {
        beginSecurityVerify(verifyType, param, callback, null);
    }

    protected void beginSecurityVerify(String verifyType, SecurityVerifyParam param,
                                       SecurityVerifyCallback callback, CaptchaView captchaView) {
        AccountLog.w(TAG, getSimpleClassName()+".beginSecurityVerify>>>" + "captchaView=" + captchaView + "   verifyType="
                + verifyType + "   param=" + param);

        // The proxy is created on the first call and reused by later ones, so it stays tied to
        // whichever activity was attached at that first call.
        if (null == mSecurityVerifyProxy) {
            mSecurityVerifyProxy = new SecurityVerifyProxy(getActivity());
        }
        mSecurityVerifyProxy.setSecurityVerifyType(verifyType, captchaView);
        mSecurityVerifyProxy.beginVerify(param, callback);
    }

    protected void finishSecurityVerify() {
        if (null != mSecurityVerifyProxy) {
            mSecurityVerifyProxy.finishVerify();
        }
    }

    /**
     * Uses the runtime subclass's name, so each log line shows which fragment started the check.
     */
    private String getSimpleClassName(){
        Class<? extends SecurityVerifyBaseFragment> aClass = getClass();
        return aClass.getSimpleName();
    }
}
