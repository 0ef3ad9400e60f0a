/*
 * Base screen for entering an SMS verification code sent to a phone number taken from the fragment
 * arguments. It inflates the layout, shows the number, and registers itself with an SMSCodeView,
 * which calls back to request a send and to deliver a received code. Sending and verifying are
 * left to subclasses through overridable hooks. The verify button and a help link for undelivered
 * messages are routed through onClick.
 */
package com.xiaomi.passport.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ui.SecurityVerifyFragment;
import com.xiaomi.passport.widget.SMSCodeView;

import miuix.appcompat.app.AlertDialog;

import common.Logger;
import account.risk.RiskPageUtils;

public abstract class AbstractVerifyCodeFragment extends SecurityVerifyFragment implements
        SMSCodeView.SmsCodeInterface,
        View.OnClickListener {
    private static final String TAG = "AbstractVerifyCodeFragment";
    protected static final String EXTRA_SEND_VCODE_PHONE_NUM = "phone";

    /**
     * Read from the arguments under the key "phone" in onCreateView and used for every send and
     * verify call; it is null if that key is absent.
     */
    protected String mPhoneNumber;

    protected SMSCodeView mSMSCodeView;
    private Button mVerifyBtn;
    private TextView mFailReceiveSMSVCodeView;
    protected CheckBox mTrustDeviceCheckBox;
    /**
     * Set by the two-argument sendVerifyCode and run later by countDownGetVerifyCodeTime; it stays
     * null until the first send.
     */
    private Runnable mStartCountDown;

    @Override
    public void onClick(View view) {
        if (view == mVerifyBtn) {
            onVerifyButtonClicked();
        } else if (view == mFailReceiveSMSVCodeView) {
            startFAQWebViewActivity(getFAQUrl());
            statFailReceiveSMSVCode();
        }
    }

    private String getFAQUrl() {
        return RiskPageUtils.buildRiskUrl(getActivity(), "https://account.passport.example/helpcenter/faq/_/02.faqs/05.sms-and-email-verification-code/faq-1");
    }

    private void startFAQWebViewActivity(String faqUrl) {
        RiskPageUtils.openRiskPage(getActivity(), faqUrl);
    }

    protected void statFailReceiveSMSVCode() {
    }

    protected String getPageName() {
        return TAG;
    }

    /** Subclasses act on the code either here or, with the trust-device choice, in the three-argument form. */
    public void doAfterGetVerifyCode(String phone, String vcode) {
        // The trust flag is false when the layout has no trust_device checkbox or when the box is
        // unchecked.
        doAfterGetVerifyCode(phone, vcode, mTrustDeviceCheckBox != null && mTrustDeviceCheckBox.isChecked());
    }

    public void doAfterGetVerifyCode(String phone, String vcode, boolean isTrustDevice) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.verifyCodeFragment, container,
                false);
        final Bundle args = getArguments();
        if (args == null) {
            Logger.warn(TAG, "args is null");
            // Without arguments the screen closes and returns early, so the views and click
            // listeners below are never wired and the view fields stay null.
            getActivity().finish();
            return view;
        }

        mPhoneNumber = args.getString(EXTRA_SEND_VCODE_PHONE_NUM);

        TextView phoneNumTextView = (TextView) view.findViewById(IdRes.phoneNumberText);
        // Fills in the sent-to message by substituting the phone number into the format string.
        phoneNumTextView.setText(String.format(getString(StringIds.smsCodeSentTo), mPhoneNumber));
        mSMSCodeView = (SMSCodeView) view.findViewById(IdRes.smsCodeView);
        mSMSCodeView.setSmsCodeInterface(this);
        // only on first creation, not when restored from saved state
        if (savedInstanceState == null) {
            mSMSCodeView.onSmsSent();
        }
        mVerifyBtn = (Button) view.findViewById(IdRes.verifyButton);
        mVerifyBtn.setOnClickListener(this);
        mFailReceiveSMSVCodeView = (TextView) view.findViewById(IdRes.failReceiveSmsCode);
        mFailReceiveSMSVCodeView.setOnClickListener(this);
        mTrustDeviceCheckBox = (CheckBox) view.findViewById(com.xiaomi.account.R.id.trust_device);
        return view;
    }

    @Override
    public void onReceivedSmsCode(String code, String fullSms) {
        doAfterGetVerifyCode(mPhoneNumber, code);
    }

    @Override
    public void onSendSmsCode(final Runnable startCountDown) {
        // Passes along the countdown runnable from SMSCodeView so that the view's countdown starts
        // only when a subclass calls countDownGetVerifyCodeTime.
        sendVerifyCode(mPhoneNumber, startCountDown);
    }

    /**
     * Subclasses send the code either here, running startCountDown once it went out, or in the
     * one-argument form, which calls {@link #countDownGetVerifyCodeTime()} instead.
     */
    public void sendVerifyCode(String phone, Runnable startCountDown) {
        mStartCountDown = startCountDown;
        sendVerifyCode(phone);
    }

    public void sendVerifyCode(String phone) {
    }

    protected void countDownGetVerifyCodeTime() {
        // Does nothing if no send has yet gone through the two-argument form.
        if (mStartCountDown != null) {
            mStartCountDown.run();
        }
    }

    protected void onVerifyButtonClicked() {
        String code = mSMSCodeView.getSmsCode();
        // An empty entry is ignored with no message, so tapping verify before typing a code does
        // nothing.
        if (!TextUtils.isEmpty(code))
            doAfterGetVerifyCode(mPhoneNumber, code);
    }

    protected void showErrorMessageDialog(String errorMessage) {
        new AlertDialog.Builder(getActivity()).setMessage(errorMessage)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }
}
