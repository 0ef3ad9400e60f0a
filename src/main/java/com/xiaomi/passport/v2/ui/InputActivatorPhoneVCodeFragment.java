/*
 * Shows an SMS-code screen for logging in with an activator phone. newInstance packs the caller's
 * arguments plus an ActivatorPhoneInfo into the fragment's arguments, and onCreate reads that info
 * back. onCreateView then uses its phone in the prompt and wires the submit button and SMSCodeView
 * to this fragment. Sending a code and logging in each build a parameter object from the stored
 * info and pass it to the inherited sendPhoneVerifyCode or loginByPhone.
 */
package com.xiaomi.passport.v2.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.passport.R;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.widget.SMSCodeView;

public class InputActivatorPhoneVCodeFragment extends PhoneTicketBaseFragment implements View.OnClickListener, SMSCodeView.SmsCodeInterface {
    private static final String TAG = "InputActivatorPhoneVCode";
    private static final String KEY_ACTIVATOR_PHONE_INFO = "activator_phone_info";

    private SMSCodeView mSmsCodeView;
    private ActivatorPhoneInfo mActivatorPhoneInfo;

    public static InputActivatorPhoneVCodeFragment newInstance(ActivatorPhoneInfo activatorPhoneInfo,
                                                               Bundle args,
                                                               BaseFragment.OnLoginInterface onLoginListener) {
        // A fresh Bundle keeps the caller's args unmodified; the activator info is put after
        // putAll, so it wins over any same key in args.
        Bundle arguments = new Bundle();
        if (args != null) {
            arguments.putAll(args);
        }
        arguments.putParcelable(KEY_ACTIVATOR_PHONE_INFO, activatorPhoneInfo);

        InputActivatorPhoneVCodeFragment fragment = new InputActivatorPhoneVCodeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Relies on arguments set by newInstance; onCreateView reads this info, so this must run
        // first.
        mActivatorPhoneInfo = args.getParcelable(KEY_ACTIVATOR_PHONE_INFO);
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.passport_input_phone_vcode, container, false);

        TextView smsSendNotice = (TextView) root
                .findViewById(R.id.sms_send_notice);
        // The prompt's format placeholder is filled with the phone field of the activator info.
        smsSendNotice.setText(String.format(getString(R.string.passport_vcode_sms_send_prompt), mActivatorPhoneInfo.phone));

        Button submitButton = (Button) root.findViewById(R.id.btn_verify);
        submitButton.setText(R.string.passport_login);
        submitButton.setOnClickListener(this);

        mSmsCodeView = (SMSCodeView) root.findViewById(R.id.sms_code_view);
        if (mSmsCodeView != null) {
            mSmsCodeView.setSmsCodeInterface(this);
        }
        return root;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_verify) {
            startLogin();
        }
    }


    private void startLogin() {
        // The code comes from the view; an empty value makes the click do nothing.
        String passwordWithMd5 = mSmsCodeView.getSmsCode();
        if (TextUtils.isEmpty(passwordWithMd5)) {
            return;
        }

        // The login request pairs the activator info with the entered code.
        PhoneTicketLoginParams phoneTicketLoginParams = new PhoneTicketLoginParams.Builder()
                .activatorPhoneTicket(mActivatorPhoneInfo, passwordWithMd5)
                .build();
        loginByPhone(phoneTicketLoginParams);
    }

    @Override
    public void onSendSmsCode(Runnable onPreSendSmsCodeCallback) {
        sendSmsCode(onPreSendSmsCodeCallback);
    }

    @Override
    public void onReceivedSmsCode(String smsCode, String subId) {
        // The smsCode and subId arguments are not used; startLogin reads the code back from the
        // view.
        startLogin();
    }

    private void sendSmsCode(Runnable onPreSendSmsCodeCallback) {
        // The request names the phone through the activator info and carries the inherited
        // mServiceId.
        SendPhoneTicketParams sendPhoneTicketParams = new SendPhoneTicketParams.Builder()
                .phoneHashActivatorToken(mActivatorPhoneInfo)
                .serviceId(mServiceId)
                .build();
        sendPhoneVerifyCode(sendPhoneTicketParams, onPreSendSmsCodeCallback);
    }


}
