package security.verify;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.xiaomi.passport.widget.CaptchaView;

/**
 * Runs a captcha check for a page. With a captcha view of the page's own, the captcha is shown
 * there and the page sends the typed code with its next request; otherwise a dialog shows the
 * captcha and hands the typed code to the callback.
 */
public class SecurityVerifyProxy {
    private final Activity mActivity;
    private String mVerifyType;
    private CaptchaView mCaptchaView;
    private AlertDialog mDialog;

    public SecurityVerifyProxy(Activity activity) {
        mActivity = activity;
    }

    /**
     * The type is the captcha key that the server gave with its request for a check.
     */
    public void setVerifyTypeAndView(String verifyType, CaptchaView captchaView) {
        mVerifyType = verifyType;
        mCaptchaView = captchaView;
    }

    public void beginVerify(SecurityVerifyParam param, final SecurityVerifyCallback callback) {
        if (mActivity == null || mActivity.isFinishing() || param == null) {
            return;
        }
        if (mCaptchaView != null) {
            mCaptchaView.setVisibility(View.VISIBLE);
            mCaptchaView.showCaptcha(param.captchaUrl, mVerifyType);
            return;
        }
        dismiss();
        final CaptchaView dialogCaptcha = new CaptchaView(mActivity);
        dialogCaptcha.showCaptcha(param.captchaUrl, mVerifyType);
        mDialog = new AlertDialog.Builder(mActivity)
                .setView(dialogCaptcha)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String code = dialogCaptcha.getCaptchaCode();
                    if (!TextUtils.isEmpty(code) && callback != null) {
                        callback.onVerifySuccess(new SecurityVerifyResult(null, code, dialogCaptcha.getCaptchaIck()));
                    } else if (callback != null) {
                        callback.onVerifyCancel();
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (callback != null) {
                        callback.onVerifyCancel();
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (callback != null) {
                        callback.onVerifyCancel();
                    }
                })
                .create();
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    public void release() {
        dismiss();
        mCaptchaView = null;
    }
}
