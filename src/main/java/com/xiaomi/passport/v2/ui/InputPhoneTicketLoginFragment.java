/*
 * Drives SMS-code login for a phone number, with an uplink verification path as an alternative.
 * onCreate reads the phone, region and country code from arguments and builds a TorsaTecController
 * for the login scene, whose results come back through UpLinkResult. A typed code, a received
 * code, or an uplink token after verification all end in the inherited four-argument startLogin.
 * That call gets the phone, the code or token, the SIM subscription id and the region. onUplink
 * uses cached gateway config to choose between a permit dialog and a normal SMS request, fetching
 * the gateway when no config parses. Statistics hooks report the page view, the FAQ click and
 * next-step results.
 */
package com.xiaomi.passport.v2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.account.ui.TorsaTecConfirmActivity;
import com.xiaomi.account.uplink.IUplinkCallBack;
import com.xiaomi.account.uplink.TorsaTecController;
import com.xiaomi.account.utils.AccountToast;
import com.xiaomi.account.utils.PhoneNumUtils;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.SharedPreferencesUtil;
import com.xiaomi.passport.R;
import com.xiaomi.passport.v2.utils.AccountWebviewUtils;
import com.xiaomi.passport.v2.utils.MultiLangTextFormatter;
import com.xiaomi.passport.widget.SMSCodeView;
import com.xiaomi.uplink.SmsUplinkConfig;
import com.xiaomi.uplink.data.UpLinkVerifyResult;
import com.xiaomi.uplink.data.UplinkRemoteConfigInfo;

public class InputPhoneTicketLoginFragment extends PhoneTicketBaseFragment implements View.OnClickListener, SMSCodeView.SmsCodeInterface, SMSCodeView.TorsaTecListener {
    private static final String TAG = "InputPhoneTicketLoginFragment";
    private SMSCodeView mSmsCodeView;
    private String mLocaleRegion;
    private String mCountryCode;
    private String mPhone;
    private String mSubId;
    private TorsaTecController mTorsaTecController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mPhone = args.getString("extra_phone");
        mLocaleRegion = args.getString("extra_build_region_info");
        mCountryCode = args.getString("extra_build_country_code");

        mTorsaTecController = new TorsaTecController(getActivity(),
                InputPhoneTicketLoginFragment.this,
                mPhone,
                mServiceId,
                mCountryCode,
                SmsUplinkConfig.UplinkScene.LOGIN.getSceneId(),
                "PH");
        // mUplinkResult is set by a field initializer at construction, so it is non-null when
        // registered here.
        mTorsaTecController.setIUplinkCallBack(mUplinkResult);

        AccountStatInterface.getInstance().statEventWithTip("view",
                "593.30.0.1.17422",
                "ref_tip", getReferrer());
    }

    /**
     * Receives the controller's results: a found gateway opens the permit dialog, a failed lookup
     * falls back to a normal SMS request, and a verified token is used in place of the SMS code
     * for login.
     */
    class UpLinkResult implements IUplinkCallBack {
        @Override
        public void onGetGatewaySuccess(String defaultUpLinkGateway) {
            mTorsaTecController.showTorsaTecPermitDialog(defaultUpLinkGateway);
        }

        @Override
        public void onGetGatewayFailed() {
            if (mSmsCodeView != null) {
                mSmsCodeView.requestSmsCode();
            }
        }

        @Override
        public void onVerifySuccess(String token) {
            startLogin(mPhone, token, mSubId, mLocaleRegion);
        }

        @Override
        public void onVerifyFailed(UpLinkVerifyResult status) {
            // Failure logs the status and shows a toast; no retry or fallback is started.
            AccountLog.e(TAG, "" + status);
            AccountToast.showToastMessage(R.string.passport_verification_failed);
        }
    }

    private UpLinkResult mUplinkResult = new UpLinkResult();

    @Override
    protected String getPageName() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.passport_input_phone_ticket, container, false);

        Button loginBtn = (Button) root.findViewById(R.id.btn_login_or_register_next);
        loginBtn.setOnClickListener(this);

        TextView phoneNumberText = (TextView) root
                .findViewById(R.id.send_sms_to_mobile_number);
        // The number is masked and forced left-to-right so it reads in the right order in
        // right-to-left languages.
        String phoneAddMaskWithCountryCode = PhoneNumUtils.addMaskToPhoneWithCountyCodeBeforeLogin(mPhone);
        phoneAddMaskWithCountryCode = MultiLangTextFormatter.forceLTR(phoneAddMaskWithCountryCode);
        phoneNumberText.setText(String.format(getString(R.string.passport_vcode_sms_send_prompt),
                phoneAddMaskWithCountryCode));

        mSmsCodeView = (SMSCodeView) root.findViewById(R.id.sms_code_view);
        if (mSmsCodeView != null) {
            mSmsCodeView.setSmsCodeInterface(this);
            mSmsCodeView.setOnTorsaTec(this);
            // onSmsSent runs only on a fresh creation, not when the view is rebuilt from saved
            // state.
            if (savedInstanceState == null) {
                mSmsCodeView.onSmsSent();
            }
        }
        TextView canNotReceiveVerifyCode = (TextView) root.findViewById(R.id.can_not_receive_sms_verify_code);
        canNotReceiveVerifyCode.setOnClickListener(this);
        return root;
    }

    @Override
    public void onSendSmsCode(Runnable onPreSendSmsCodeCallback) {
        sendPhoneSmsCode(mPhone, mLocaleRegion, onPreSendSmsCodeCallback);
    }

    @Override
    public void onReceivedSmsCode(String smsCode, String subId) {
        // The subscription id is kept for login; when the code is typed instead, mSubId keeps its
        // last value, null if none was ever received.
        mSubId = subId;
        startLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the uplink request and result code pair is handled; null data does nothing, and an
        // empty ticket shows the cancel toast.
        if (requestCode == TorsaTecConfirmActivity.SMS_UPLINK_REQUEST_CODE && resultCode == TorsaTecConfirmActivity.SMS_UPLINK_RESULT_CODE) {
            if (data != null) {
                String upLinkToken = data.getStringExtra("uplink_ticket");
                if (!TextUtils.isEmpty(upLinkToken)) {
                    mTorsaTecController.torsaTecVerify(upLinkToken);
                } else {
                    AccountToast.showToastMessage(R.string.passport_uplink_sms_send_cancel);
                }
            }
        }
    }

    @Override
    public void onUplink() {
        SharedPreferencesUtil util = new SharedPreferencesUtil(getActivity(), "gateway_sp_name");
        // Gateway config is read from preferences; when it parses, it decides directly: enabled
        // uplink opens the permit dialog with its default gateway, and disabled uplink requests a
        // normal SMS code.
        String smsGwInfo = util.getString("sms_gw_config_v2");
        UplinkRemoteConfigInfo remoteConfigInfo = UplinkRemoteConfigInfo.fromString(smsGwInfo);
        if (remoteConfigInfo != null) {
            if (remoteConfigInfo.mIsEnableUplink) {
                mTorsaTecController.showTorsaTecPermitDialog(remoteConfigInfo.mDefaultGateway);
            } else {
                if (mSmsCodeView != null) {
                    mSmsCodeView.requestSmsCode();
                }
            }
        } else {
            // When nothing parses, the controller is told whether a non-empty string was stored,
            // separating unparseable config from absent config, and fetches the gateway;
            // UpLinkResult gets the outcome.
            boolean configExists = !TextUtils.isEmpty(smsGwInfo);
            mTorsaTecController.startGetUplinkGatewayFutureTask(configExists);
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login_or_register_next) {
            startLogin();
        } else if (id == R.id.can_not_receive_sms_verify_code) {
            String url = getFAQUrl();
            startFAQWebViewActivity(url);

            AccountStatInterface.getInstance().statEventWithTip("click", "593.30.0.1.17425");
        }

    }

    @Override
    public void onDestroy() {
        // Stops pending controller work before the fragment is torn down.
        mTorsaTecController.cancel();

        super.onDestroy();
    }

    private String getFAQUrl() {
        String url = "https://account.xiaomi.com/helpcenter/faq/zh_CN/02.faqs/05.sms-and-email-verification-code/faq-1";
        // Locale and dark-mode settings from AccountWebviewUtils are applied to the FAQ address
        // before it is opened.
        return AccountWebviewUtils.getUrlWithLocaleAndDarkMode(getActivity(), url);
    }

    private void startFAQWebViewActivity(String url) {
        AccountWebviewUtils.startFAQWebViewActivity(getActivity(), url);
    }

    private void startLogin() {
        // A missing phone or an empty code returns silently, without feedback.
        if (TextUtils.isEmpty(mPhone)) return;
        String smsCode = mSmsCodeView.getSmsCode();
        if (TextUtils.isEmpty(smsCode)) {
            return;
        }

        startLogin(mPhone, smsCode, mSubId, mLocaleRegion);
    }


    //----- 统计
    @Override
    protected void statQueryPhoneUserInfo(boolean success) {
        // Only failed queries are reported here, as result 0; successes are left to the login and
        // register hooks.
        if (!success) {
            statClickNextStep(false);
        }
    }

    @Override
    protected void statLoginByPhone(AccountInfo accountInfo, boolean needSnsFlow) {
        statClickNextStep(needSnsFlow);
    }

    @Override
    protected void statRegisterByPhone(AccountInfo accountInfo, boolean needSnsFlow) {
        statClickNextStep(needSnsFlow);
    }

    private void statClickNextStep(boolean result) {
        // The flag becomes the result field, e.g. needSnsFlow true is sent as 1 and false as 0.
        AccountStatInterface.getInstance().statEventWithTip("click", "593.30.0.1.17423", "result", result ? 1 : 0);
    }
}
