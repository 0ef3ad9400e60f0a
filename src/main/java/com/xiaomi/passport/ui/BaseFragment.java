package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import com.xiaomi.account.StringIds;
import com.xiaomi.account.ui.BaseActivity;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.passport.accountmanager.AccountManagerHelper;
import com.xiaomi.passport.task.CheckFindDeviceStatusTask;
import com.xiaomi.passport.utils.ActivityFinishUtil;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.account.ui.InputAddressVerifyCodeFragment;
import com.xiaomi.account.ui.model.RegisterEmailVerifyCodeBehavior;
import com.xiaomi.accountsdk.account.data.EmailRegisterParams;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.error.CaptchaException;
import register.RegByEmailTask;
import java.io.IOException;
import com.xiaomi.passport.widget.CaptchaView;

import account.error.ServerResponseException;
import account.risk.AuthRiskControl;
import common.Logger;
import loginconfig.LoginRegisterTypeHolder;
import security.verify.SecurityVerifyCallback;
import security.verify.SecurityVerifyParam;
import security.verify.SecurityVerifyProxy;

/**
 * Base of the sign-in and registration pages: arguments (service id, caller), the login callback
 * of the host activity, the provision buttons, a loading dialog, message dialogs, security
 * verification, account risk handling and the find-device check that guards login and skipping.
 */
public class BaseFragment extends XiaomiAccountProvisionBaseFragment
        implements AuthRiskControl.AuthRiskCallback {
    private static final String TAG = "BaseFragment";
    // The sign-in pages use request codes 0, 16, 256 and 257 for their own pages.
    private static final int REQUEST_CODE_NOTIFICATION = 0x1001;

    protected String mServiceId;
    protected String mCallerPackageName;
    protected OnLoginInterface mOnLoginInterface;

    private SimpleDialogFragment mLoadingDialog;
    private SecurityVerifyProxy mSecurityVerifyProxy;
    private AuthRiskControl mAuthRiskControl;
    private boolean mRiskFromPasswordLogin;
    private CheckFindDeviceStatusTask mCheckFindDeviceStatusTask;

    /**
     * The host activity of the sign-in pages: it takes the signed-in account.
     */
    public interface OnLoginInterface {
        void onLoginSuccess(AccountInfo accountInfo, boolean passwordLogin);

        void onCheckPhoneIsActivated(PhoneActivatedResultRunnable resultRunnable);
    }

    public interface PhoneActivatedResultRunnable {
        void run(boolean activated);
    }

    public static int getLoginAndRegisterType() {
        return LoginRegisterTypeHolder.getInstance().getLoginRegisterType();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnLoginInterface) {
            mOnLoginInterface = (OnLoginInterface) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mServiceId = arguments.getString("extra_service_id");
            mCallerPackageName = arguments.getString("androidPackageName");
        }
        Activity activity = getActivity();
        if (TextUtils.isEmpty(mCallerPackageName) && activity != null) {
            mCallerPackageName = activity.getIntent().getStringExtra("androidPackageName");
        }
        mAuthRiskControl = AuthRiskControl.create(this, savedInstanceState, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int title = getActionBarTitle();
        if (title != 0) {
            setCompatActivityActionBarTitle(getString(title));
        }
    }

    /**
     * The page's action bar title (a string resource), or 0 to keep the activity's.
     */
    protected int getActionBarTitle() {
        return 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountStatInterface.getInstance().statPageStart(getActivity(), getPageName());
    }

    @Override
    public void onPause() {
        AccountStatInterface.getInstance().statPageEnd();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mAuthRiskControl != null) {
            mAuthRiskControl.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        dismissLoadingDialog();
        if (mSecurityVerifyProxy != null) {
            mSecurityVerifyProxy.release();
            mSecurityVerifyProxy = null;
        }
        if (mAuthRiskControl != null) {
            mAuthRiskControl.release();
            mAuthRiskControl = null;
        }
        if (mCheckFindDeviceStatusTask != null) {
            mCheckFindDeviceStatusTask.cancel(true);
            mCheckFindDeviceStatusTask = null;
        }
        super.onDestroy();
    }

    protected String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * Hands the account to the host activity.
     */
    protected void onLoginSuccess(AccountInfo accountInfo, boolean passwordLogin) {
        if (mOnLoginInterface != null) {
            mOnLoginInterface.onLoginSuccess(accountInfo, passwordLogin);
        }
    }

    /**
     * The calling app, as the page's referrer in statistics.
     */
    protected String getReferrer() {
        return TextUtils.isEmpty(mCallerPackageName) ? "unknown" : mCallerPackageName;
    }

    protected String getReferrer(boolean onSetupGuide) {
        return onSetupGuide ? "provision" : getReferrer();
    }

    /**
     * Pages with a licence box override this and {@link #getLicenseTextView()}.
     */
    public boolean isUserAgreedLicense() {
        return true;
    }

    protected View getLicenseTextView() {
        return null;
    }

    protected Activity checkActivity() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        return activity;
    }

    public boolean checkAttachedActivityAlive() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    protected boolean isActivityAlive(String from) {
        boolean alive = checkAttachedActivityAlive();
        if (!alive) {
            Logger.info(TAG, from + ": attached activity is not alive");
        }
        return alive;
    }

    public void showLoadingDialog() {
        showLoadingDialog(getString(StringIds.loading_message));
    }

    /**
     * One dialog at a time; while one shows, later calls do nothing.
     */
    public void showLoadingDialog(String message) {
        if (mLoadingDialog == null && checkAttachedActivityAlive()) {
            mLoadingDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(SimpleDialogFragment.TYPE_PROGRESS)
                    .setMessage(message)
                    .setCancelable(false)
                    .create();
            mLoadingDialog.showAllowingStateLoss(getChildFragmentManager(), "loading");
        }
    }

    public void dismissLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismissAllowingStateLoss();
            mLoadingDialog = null;
        }
    }

    public void showDetailMsgDialog(int titleRes, int messageRes) {
        if (checkAttachedActivityAlive()) {
            showDetailMsgDialog(titleRes, getString(messageRes));
        }
    }

    public void showDetailMsgDialog(int titleRes, String message) {
        if (checkAttachedActivityAlive()) {
            showDetailMsgDialog(getString(titleRes), message);
        }
    }

    public void showDetailMsgDialog(String title, String message) {
        showDetailMsgDialog(title, message, null);
    }

    /**
     * The OK button runs okListener, when there is one.
     */
    public void showDetailMsgDialog(String title, String message, DialogInterface.OnClickListener okListener) {
        if (!checkAttachedActivityAlive()) {
            return;
        }
        SimpleDialogFragment dialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(SimpleDialogFragment.TYPE_ALERT)
                .setTitle(title)
                .setMessage(message)
                .create();
        dialog.setPositiveButton(android.R.string.ok, okListener);
        dialog.showAllowingStateLoss(getActivity().getSupportFragmentManager(), "detail message");
    }

    protected void setCompatActivityActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected void setCompatActivityActionBarSubTitle(String subTitle) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        }
    }

    private ActionBar getSupportActionBar() {
        Activity activity = getActivity();
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    public void beginSecurityVerify(String verifyType, SecurityVerifyParam param, SecurityVerifyCallback callback) {
        beginSecurityVerify(verifyType, param, callback, null);
    }

    public void beginSecurityVerify(String verifyType, SecurityVerifyParam param, SecurityVerifyCallback callback,
                                       CaptchaView captchaView) {
        Logger.info(TAG, getClass().getSimpleName() + ".beginSecurityVerify>>>verifyType=" + verifyType);
        if (mSecurityVerifyProxy == null) {
            mSecurityVerifyProxy = new SecurityVerifyProxy(getActivity());
        }
        mSecurityVerifyProxy.setVerifyTypeAndView(verifyType, captchaView);
        mSecurityVerifyProxy.beginVerify(param, callback);
    }

    protected void finishSecurityVerify() {
        if (mSecurityVerifyProxy != null) {
            mSecurityVerifyProxy.dismiss();
        }
    }

    /**
     * The server asked for a second factor: the risk control shows it and reports back in
     * {@link #onAuthRiskActivityResult}.
     */
    protected void handleAccountAuthRisk(ServerResponseException e, String sid, boolean passwordLogin) {
        if (mAuthRiskControl == null) {
            return;
        }
        mRiskFromPasswordLogin = passwordLogin;
        mAuthRiskControl.handleLoginRisk(getArguments(), sid, e, this);
    }

    /**
     * Opens the server's notification page; its result comes back like a risk check's, through
     * onAuthRiskActivityResult. The ick goes to the page in its options.
     */
    protected void startNotificationActivityForResult(String ick, String notificationUrl, boolean passwordLogin) {
        mRiskFromPasswordLogin = passwordLogin;
        Bundle options = new Bundle();
        options.putString("ick", ick);
        Intent intent = AccountManagerHelper.get(getActivity())
                .newNotificationIntent(mServiceId, notificationUrl, options, null);
        startActivityForResult(intent, REQUEST_CODE_NOTIFICATION);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_NOTIFICATION) {
            AccountInfo info = data != null ? data.getParcelableExtra("account_info") : null;
            onAuthRiskActivityResult(resultCode == Activity.RESULT_OK,
                    new AuthRiskControl.AuthResult2(data, info, null), AuthRiskControl.HandleType.NOTIFICATION);
        }
    }

    @Override
    public void onAuthRiskActivityResult(boolean suc, AuthRiskControl.AuthResult2 authResult,
                                         AuthRiskControl.HandleType handleType) {
        if (!checkAttachedActivityAlive()) {
            return;
        }
        if (suc && authResult.accountInfo != null) {
            onLoginSuccess(authResult.accountInfo, mRiskFromPasswordLogin);
        } else if (suc) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        } else {
            showDetailMsgDialog(StringIds.login_error_title, getString(StringIds.login_error_message));
        }
    }

    /**
     * Runs the action only when Find Device does not lock this device; a locked device gets the
     * locked-account login page instead, and a failed check shows its message.
     */
    protected void blockingForCheckFindDevice(final Runnable action) {
        final FragmentActivity activity = getActivity();
        if (!checkAttachedActivityAlive()) {
            return;
        }
        if (mCheckFindDeviceStatusTask != null) {
            mCheckFindDeviceStatusTask.cancel(true);
        }
        mCheckFindDeviceStatusTask = new CheckFindDeviceStatusTask.Builder(activity)
                .setCheckOperationSuccessRunnable(new CheckFindDeviceStatusTask.CheckOperationSuccessRunnable() {
                    @Override
                    public void run(boolean isFindDeviceStatusOpen, String sessionUserId, String displayId) {
                        if (!checkAttachedActivityAlive()) {
                            return;
                        }
                        if (isFindDeviceStatusOpen && !TextUtils.isEmpty(sessionUserId)) {
                            SystemHelper.addFragment(activity,
                                    LockedAccountLoginByFindDeviceFragment.getLockedAccountLoginByFindDeviceFragment(
                                            sessionUserId, mServiceId, mOnSetupGuide, false, displayId),
                                    false);
                        } else {
                            action.run();
                        }
                    }
                })
                .setCheckOperationFailedRunnable(new CheckFindDeviceStatusTask.CheckOperationFailedRunnable() {
                    @Override
                    public void run(String errorMsg) {
                        showDetailMsgDialog(StringIds.login_error_title, errorMsg);
                    }
                })
                .build();
        mCheckFindDeviceStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Registration by email with the password chosen: mails the registration code to the address,
     * then opens the page that takes the code (it registers the account and signs it in).
     */
    protected void asyncRegByEmail(EmailRegisterParams params) {
        final RegisterEmailVerifyCodeBehavior behavior =
                new RegisterEmailVerifyCodeBehavior(mServiceId, params.email, params.password, params.region);
        final Context context = getActivity().getApplicationContext();
        new RegByEmailTask.RegByEmailTaskBuilder(getActivity())
                .setAction(new RegByEmailTask.RegByEmailAction() {
                    @Override
                    public RegByEmailTask.RegByEmailTaskResult run() {
                        try {
                            behavior.sendVerifyCode(context, null, null, null);
                            return new RegByEmailTask.RegByEmailTaskResult(RegByEmailTask.RESULT_OK, null);
                        } catch (IOException e) {
                            return new RegByEmailTask.RegByEmailTaskResult(RegByEmailTask.RESULT_NETWORK_ERROR, null);
                        } catch (InvalidResponseException e) {
                            return new RegByEmailTask.RegByEmailTaskResult(e.getPassThroughErrorInfo() != null
                                    ? RegByEmailTask.RESULT_PASS_THROUGH_ERROR : RegByEmailTask.RESULT_SERVER_ERROR,
                                    e.getPassThroughErrorInfo());
                        } catch (CaptchaException e) {
                            return new RegByEmailTask.RegByEmailTaskResult(RegByEmailTask.RESULT_NEED_CAPTCHA, null, e.getCaptchaType());
                        }
                    }
                })
                .setSuccessRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (checkAttachedActivityAlive()) {
                            SystemHelper.addFragment(getActivity(),
                                    InputAddressVerifyCodeFragment.newInstance(getReferrer(), behavior), false);
                        }
                    }
                })
                .build().executeOnExecutor(ExecutorUtil.getExecutor());
    }

    /**
     * Skipping the sign-in in the setup guide, allowed only when Find Device does not lock the
     * device.
     */
    protected void blockingSkipLoginDialogForFindDevice() {
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                Activity activity = checkActivity();
                if (activity != null) {
                    activity.setResult(BaseActivity.ACTIVITY_RESULT_CODE_SKIP_PROVISION);
                    ActivityFinishUtil.finishWithAnimation(activity, true);
                }
            }
        });
    }

    @Override
    protected void onSkipButtonClick() {
        blockingSkipLoginDialogForFindDevice();
    }

    /**
     * Opens email registration with this page's arguments.
     */
    protected void switchToEmailRegister() {
        if (!checkAttachedActivityAlive()) {
            return;
        }
        InputRegisterEmailFragment fragment = new InputRegisterEmailFragment();
        fragment.setArguments(getArguments());
        SystemHelper.addFragment(getActivity(), fragment, false);
    }

    /**
     * The still image of a provision page.
     */
    protected void setPreviewView(Drawable drawable) {
        if (mImageView != null) {
            mImageView.setImageDrawable(drawable);
            mImageView.setVisibility(View.VISIBLE);
        }
    }

    protected void initProvisionBackView(boolean visible) {
        if (mNewBackBtn != null) {
            mNewBackBtn.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void initProvisionSkipView(boolean visible) {
        initProvisionSkipView(visible, null, null);
    }

    /**
     * A null listener keeps the skip flow of the provision page; a null text keeps its label.
     */
    protected void initProvisionSkipView(boolean visible, View.OnClickListener listener, String text) {
        if (mSkipButton == null) {
            return;
        }
        mSkipButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (text != null) {
            mSkipButton.setText(text);
        }
        if (listener != null) {
            mSkipButton.setOnClickListener(listener);
        }
    }

    protected void initProvisionNextView(boolean visible, View.OnClickListener listener) {
        initProvisionNextView(visible, null, listener);
    }

    protected void initProvisionNextView(boolean visible, String text, View.OnClickListener listener) {
        if (mConfirmButton == null) {
            return;
        }
        mConfirmButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (text != null) {
            mConfirmButton.setText(text);
        }
        if (listener != null) {
            mConfirmButton.setOnClickListener(listener);
        }
    }
}
