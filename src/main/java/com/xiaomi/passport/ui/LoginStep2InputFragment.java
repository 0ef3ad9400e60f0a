package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;

import account.error.ServerResponseException;
import controller.LoginUIController;

/**
 * The second step of a password sign-in: the user types the code the server asked for, and the
 * sign-in ends with it. The page is built in code: a title, the code box and a button.
 */
public class LoginStep2InputFragment extends BaseFragment implements View.OnClickListener {
    private static final String EXTRA_USER_ID = "extra_step2_user_id";
    private static final String EXTRA_COUNTRY_ISO = "extra_step2_country_iso";
    private static final String EXTRA_SIGN = "extra_step2_sign";
    private static final String EXTRA_QS = "extra_step2_qs";
    private static final String EXTRA_CALLBACK = "extra_step2_callback";
    private static final String EXTRA_STEP1_TOKEN = "extra_step2_step1_token";

    private EditText mCodeView;
    private Button mConfirmButton;
    private LoginUIController mLoginUIController;

    /**
     * For the sign-in whose first step gave step1Token and the meta login data (sign, qs, callback);
     * the server asks both back with the code.
     */
    public static LoginStep2InputFragment getLoginStep2InputFragment(String userId, String countryIso, String sign,
            String qs, String callback, String serviceId, String step1Token, OnLoginInterface onLoginInterface,
            boolean onSetupGuide) {
        Bundle args = new Bundle();
        args.putString(EXTRA_USER_ID, userId);
        args.putString(EXTRA_COUNTRY_ISO, countryIso);
        args.putString(EXTRA_SIGN, sign);
        args.putString(EXTRA_QS, qs);
        args.putString(EXTRA_CALLBACK, callback);
        args.putString(EXTRA_STEP1_TOKEN, step1Token);
        args.putString("extra_service_id", serviceId);
        args.putBoolean("extra_show_skip_login", onSetupGuide);
        LoginStep2InputFragment fragment = new LoginStep2InputFragment();
        fragment.setArguments(args);
        fragment.mOnLoginInterface = onLoginInterface;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoginUIController = new LoginUIController(getActivity());
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(getActivity());
        title.setText(StringIds.step2_login_title);
        content.addView(title);
        mCodeView = new EditText(getActivity());
        mCodeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        content.addView(mCodeView);
        mConfirmButton = new Button(getActivity());
        mConfirmButton.setText(android.R.string.ok);
        mConfirmButton.setOnClickListener(this);
        content.addView(mConfirmButton);
        setCompatActivityActionBarTitle(getString(StringIds.step2_login_title));
        return content;
    }

    @Override
    public void onClick(View v) {
        if (v != mConfirmButton) {
            return;
        }
        String code = mCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            mCodeView.requestFocus();
            mCodeView.setError(getString(StringIds.error_empty_step2_code));
            return;
        }
        Bundle args = getArguments();
        Step2LoginParams params = new Step2LoginParams.Builder()
                .setUserId(args.getString(EXTRA_USER_ID))
                .setServiceId(mServiceId)
                .setStep1Token(args.getString(EXTRA_STEP1_TOKEN))
                .setStep2Code(code)
                .setCountryIso(args.getString(EXTRA_COUNTRY_ISO))
                .setMetaLoginData(new MetaLoginData(args.getString(EXTRA_SIGN), args.getString(EXTRA_QS),
                        args.getString(EXTRA_CALLBACK)))
                .build();
        showLoadingDialog();
        mLoginUIController.loginByStep2(params, new LoginUIController.LoginCallback() {
            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                dismissLoadingDialog();
                if (checkAttachedActivityAlive()) {
                    LoginStep2InputFragment.this.onLoginSuccess(accountInfo, true);
                }
            }

            @Override
            public void onNeedNotification(String serviceId, ServerResponseException e) {
                dismissLoadingDialog();
                if (checkAttachedActivityAlive()) {
                    handleAccountAuthRisk(e, serviceId, true);
                }
            }

            @Override
            public void onNeedCaptchaCode(String captchaUrl, String captchaType) {
                dismissLoadingDialog();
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
            }
        });
    }

    @Override
    public void onDestroy() {
        if (mLoginUIController != null) {
            mLoginUIController.destroy();
            mLoginUIController = null;
        }
        super.onDestroy();
    }
}
