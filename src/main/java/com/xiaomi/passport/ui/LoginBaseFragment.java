package com.xiaomi.passport.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SystemHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import account.error.ServerResponseException;
import common.Logger;
import controller.LoginUIController;
import metrics.stats.StatTracker;

/**
 * Password login with an inline captcha: a password box with a show-password toggle, and a
 * captcha area (code box and image) that appears when the server asks for a captcha. Subclasses
 * check their inputs and call {@link #startLogin}.
 */
public abstract class LoginBaseFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "LoginBaseFragment";

    protected PassportGroupEditText mAccountPwdView;
    protected PassportGroupEditText mCaptchaCodeView;
    protected ImageView mCaptchaIckView;
    protected View mCaptchaLayoutView;
    protected ImageView mShowPwdImageView;
    protected boolean mShowPassword;
    protected boolean mIsFindDeviceStatusOpen;
    /**
     * Key of the captcha now shown, sent back with its code.
     */
    protected String mIck;

    private String mCaptchaUrl;
    private LoginUIController mLoginUIController;
    private CaptchaImageTask mCaptchaImageTask;

    protected abstract void checkLoginParamsAndStartLogin();

    protected void statLoginSuccessCount() {
    }

    protected void statLoginCountEvent(String key) {
        PassportStatHelper.statLoginCountEvent(key, mOnSetupGuide);
    }

    protected void statAddAccountCountEvent(String key) {
        StatTracker.getInstance().track("add_account", key);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginUIController = new LoginUIController(getActivity());
    }

    @Override
    public void onDestroy() {
        if (mLoginUIController != null) {
            mLoginUIController.destroy();
            mLoginUIController = null;
        }
        if (mCaptchaImageTask != null) {
            mCaptchaImageTask.cancel(true);
            mCaptchaImageTask = null;
        }
        super.onDestroy();
    }

    /**
     * The captcha image loads a new captcha; the eye icon shows or hides the password.
     */
    @Override
    public void onClick(View view) {
        if (view == mCaptchaIckView) {
            loadCaptchaImage();
        } else if (view == mShowPwdImageView) {
            mShowPassword = !mShowPassword;
            updateShowPasswordState(mShowPassword);
        }
    }

    protected void updateShowPasswordState(boolean showPassword) {
        if (mAccountPwdView != null) {
            mAccountPwdView.setInputType(InputType.TYPE_CLASS_TEXT | (showPassword
                    ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_TEXT_VARIATION_PASSWORD));
            mAccountPwdView.setSelection(mAccountPwdView.getText().length());
        }
        if (mShowPwdImageView != null) {
            mShowPwdImageView.setSelected(showPassword);
        }
    }

    protected void startLogin(String userId, String password, String captchaCode, String captchaIck,
                              String serviceId) {
        PasswordLoginParams params = new PasswordLoginParams.Builder()
                .setUserId(userId)
                .setPassword(password)
                .setCaptchaCode(TextUtils.isEmpty(captchaCode) ? null : captchaCode)
                .setCaptchaIck(TextUtils.isEmpty(captchaCode) ? null : captchaIck)
                .setServiceId(serviceId)
                .build();
        showLoadingDialog();
        mLoginUIController.loginByPassword(params, new LoginUIController.LoginCallback() {
            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                dismissLoadingDialog();
                if (!checkAttachedActivityAlive()) {
                    return;
                }
                statLoginSuccessCount();
                LoginBaseFragment.this.onLoginSuccess(accountInfo, true);
            }

            @Override
            public void onNeedNotification(String tip, ServerResponseException e) {
                dismissLoadingDialog();
                if (checkAttachedActivityAlive()) {
                    handleAccountAuthRisk(e, tip, true);
                }
            }

            @Override
            public void onNeedCaptchaCode(String captchaUrl, String captchaType) {
                dismissLoadingDialog();
                if (!checkAttachedActivityAlive()) {
                    return;
                }
                mCaptchaUrl = captchaUrl;
                mIck = captchaType;
                if (mCaptchaLayoutView != null) {
                    mCaptchaLayoutView.setVisibility(View.VISIBLE);
                }
                if (mCaptchaCodeView != null) {
                    mCaptchaCodeView.setText("");
                }
                loadCaptchaImage();
            }

            @Override
            public void onLoginFailed(int resultCode, boolean hasSid, PassThroughErrorInfo errorInfo) {
                dismissLoadingDialog();
                if (!checkAttachedActivityAlive()) {
                    return;
                }
                String message = getString(resultCode);
                PassThroughErrorHandler.handle(getActivity(), errorInfo,
                        new PassThroughErrorInfo.Builder().setTitle(getString(StringIds.login_failed_title))
                                .setMessage(hasSid ? mServiceId + ": " + message : message).build());
            }

            @Override
            public void onLoginByStep2(Step2LoginParams loginParams) {
                dismissLoadingDialog();
                if (checkAttachedActivityAlive()) {
                    LoginStep2InputFragment fragment = LoginStep2InputFragment.getLoginStep2InputFragment(
                            loginParams.userId, loginParams.countryIso, loginParams.metaLoginData.sign,
                            loginParams.metaLoginData.qs, loginParams.metaLoginData.callback, loginParams.serviceId,
                            loginParams.step1Token, mOnLoginInterface, mOnSetupGuide);
                    SystemHelper.addFragmentInContainer(getActivity(), fragment, false,
                            ((ViewGroup) getView().getParent()).getId());
                }
            }
        });
    }

    private void loadCaptchaImage() {
        if (TextUtils.isEmpty(mCaptchaUrl) || mCaptchaIckView == null) {
            return;
        }
        if (mCaptchaImageTask != null) {
            mCaptchaImageTask.cancel(true);
        }
        mCaptchaImageTask = new CaptchaImageTask(this);
        mCaptchaImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCaptchaUrl);
    }

    private static class CaptchaImageTask extends AsyncTask<String, Void, Bitmap> {
        private final LoginBaseFragment mFragment;
        private String mIck;

        CaptchaImageTask(LoginBaseFragment fragment) {
            mFragment = fragment;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    mIck = connection.getHeaderField("ick");
                    return BitmapFactory.decodeStream(in);
                }
            } catch (Exception e) {
                Logger.warn(TAG, "captcha image", e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && mFragment.mCaptchaIckView != null && mFragment.checkAttachedActivityAlive()) {
                mFragment.mCaptchaIckView.setImageBitmap(bitmap);
            }
            // The key of the image shown goes with the typed code.
            if (mIck != null) {
                mFragment.mIck = mIck;
            }
        }
    }
}
