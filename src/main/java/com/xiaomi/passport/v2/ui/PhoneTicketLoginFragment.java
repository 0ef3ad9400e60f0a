/*
 * Second step of phone login, where the result of a code or uplink check goes to startLogin from
 * BaseLoginFragment2. onCreate reads every setting from the arguments and builds the
 * TorsaTecHelper with PhoneLoginCallback attached; onInflateView then builds the view and either
 * requests a code or treats one as already sent. Typed or received codes pass through submitLogin,
 * while the uplink path runs onUplink, the gateway confirmation, onActivityResult and finally
 * PhoneLoginCallback.onVerifySuccess. A disabled-next-button flag is shared between
 * disableNextBtn, onSendSmsCode and saved instance state.
 */
package com.xiaomi.passport.v2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ui.TorsaTecConfirmActivity;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.v2.utils.MultiLangTextFormatter;
import com.xiaomi.passport.widget.SMSCodeView;

import account.cloud.ToastUtils;
import account.cloud.UserInfoFormatter;
import account.risk.RiskPageUtils;
import sms.SmsUplinkScene;
import gateway.SmsGatewayConfig;
import com.xiaomi.accountsdk.utils.SharedPreferencesUtil;
import metrics.stats.StatTracker;
import torsatec.TorsaTecHelper;
import torsatec.UplinkCallback;

/**
 * Screen for entering the code sent to mPhone by SMS or WhatsApp. It can also log in through an
 * uplink ticket obtained by TorsaTecHelper instead of a typed code.
 */
public class PhoneTicketLoginFragment extends BaseLoginFragment2
        implements View.OnClickListener, SMSCodeView.SmsCodeInterface, SMSCodeView.TorsaTecListener {

    private SMSCodeView mSMSCodeView;
    /**
     * Set by disableNextBtn and cleared when a new code is sent, so the button state after
     * recreation matches what the user last saw.
     */
    private boolean mNextBtnDisable = false; // kept across saved instance state
    private String mPhone;
    private Button mNextBtn;
    private TorsaTecHelper mLoginPresenter;
    /**
     * Created with the fragment so it can be handed to the helper in onCreate.
     */
    private PhoneLoginCallback mLoginCallback = new PhoneLoginCallback();

    private boolean mIsNeedSendImmediately;
    private boolean mHidePhone;
    private String mCountryCode;
    private String mTicketType;

    //发送验证码时用来获取手机号所属国家区域信息
    private String mRegionInfo;

    // 收到验证码之后暂存
    private String mSmsCode;

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(LayoutRes.ph_login_by_phone_ticket_layout, container, false);
        mNextBtn = content.findViewById(IdRes.ph_next_btn);
        mNextBtn.setOnClickListener(this);
        if (savedInstanceState != null) {
            // Restored before the view is used so the button matches the saved flag.
            mNextBtnDisable = savedInstanceState.getBoolean("isNextButtonDisabled", false);
            mNextBtn.setEnabled(!mNextBtnDisable);
        }

        TextView tipText = (TextView) content.findViewById(IdRes.ph_phone_ticket_login_step2_ticket_input_tip);
        String phone;
        // With hide_phone the tip shows a masked number, otherwise the formatted full number.
        if (mHidePhone) {
            phone = MultiLangTextFormatter.forceLTR(UserInfoFormatter.maskPhone(mPhone));
        } else {
            phone = MultiLangTextFormatter.forceLTR(UserInfoFormatter.format(mPhone));
        }
        // WhatsApp tips carry markup and go through Html.fromHtml; any other ticket type uses the
        // plain send tip.
        tipText.setText("whatsapp".equals(mTicketType) ? Html.fromHtml(String.format(getString(StringIds.ph_whatsapp_tips), phone)) : getString(StringIds.ph_phone_send_tips, phone));

        mSMSCodeView = (SMSCodeView) content.findViewById(IdRes.ph_sms_view);
        if (mSMSCodeView != null) {
            mSMSCodeView.setSmsCodeInterface(this);
            mSMSCodeView.setOnTorsaTec(this);

            // Only a fresh start acts here: with extra_is_need_request_code_now a code is
            // requested at once, otherwise the view is told one was already sent. On recreation
            // neither branch runs, so this code sends nothing on restore.
            if (mIsNeedSendImmediately && (savedInstanceState == null)) {
                mSMSCodeView.requestSmsCode();
            } else if (savedInstanceState == null) {
                mSMSCodeView.onSmsSent();
            }
        }

        View faqLink = content.findViewById(IdRes.ph_faq_link);
        faqLink.setOnClickListener(this);

        return content;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Arguments are required here; the ticket type falls back to "sms" when absent.
        mPhone = args.getString("extra_phone");
        mHidePhone = args.getBoolean("hide_phone", false);
        mRegionInfo = args.getString("extra_build_region_info");
        mCountryCode = args.getString("extra_build_country_code");
        mIsNeedSendImmediately = args.getBoolean("extra_is_need_request_code_now", false);
        mTicketType = args.getString("extra_ticket_type", "sms");

        // The helper needs phone, service id and country code, so it is built only after they are
        // read, together with the LOGIN scene value and the "PH" tag.
        mLoginPresenter = new TorsaTecHelper(getActivity(), this, mPhone, mServiceId, mCountryCode,
                SmsUplinkScene.LOGIN.getValue(), "PH");
        mLoginPresenter.setCallback(mLoginCallback);
        StatTracker.getInstance().track(
                "view",
                "593.30.0.1.17422",
                "ref_tip",
                getReferrer()
        );
    }

    @Override
    public void onDestroy() {
        // Pending helper requests are cancelled before the fragment goes away.
        mLoginPresenter.cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isNextButtonDisabled", mNextBtnDisable);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.ph_next_btn) {
            submitLogin();
            SystemHelper.toggleSoftInput(getContext(), mNextBtn, false);
        } else if (id == IdRes.ph_faq_link) {
            startFAQWebViewActivity(getFAQUrl());
            StatTracker.getInstance().track("click", "593.30.0.1.17425");
        }
    }

    @Override
    public void onSendSmsCode(Runnable callback) {
        // A new send unlocks the next button and clears the flag set by disableNextBtn.
        sendPhoneSmsCode(mPhone, mRegionInfo, mTicketType, callback);
        mNextBtn.setEnabled(true);
        mNextBtnDisable = false;
    }

    @Override
    public void onReceivedSmsCode(String sender, String smsCode) {
        mSmsCode = smsCode;
        // An incoming code submits at once; mSmsCode is kept and passed along, while the ticket
        // itself is still read from the code view.
        submitLogin();
    }

    private void submitLogin() {
        // Does nothing, with no message, when the phone is missing or the code view holds an empty
        // code.
        if (TextUtils.isEmpty(mPhone)) {
            return;
        }

        String ticket;
        ticket = mSMSCodeView.getSmsCode();

        if (TextUtils.isEmpty(ticket)) {
            return;
        }

        startLogin(mPhone, ticket, mSmsCode, mRegionInfo, mTicketType, mHidePhone);
    }

    @Override
    protected String getPageName() {
        return "InputPhoneTicketLoginFragment";
    }

    @Override
    protected void disableNextBtn() {
        mNextBtn.setEnabled(false);
        mNextBtnDisable = true;
    }

    /**
     * Receives the outcome of TorsaTecHelper work: without a gateway it falls back to requesting a
     * normal code, a found gateway opens the helper's confirm dialog, and a verified uplink ticket
     * logs in in place of a typed code.
     */
    class PhoneLoginCallback implements UplinkCallback {

        @Override
        public void onNoGateway() {
            if (mSMSCodeView != null) {
                mSMSCodeView.requestSmsCode();
            }
        }

        @Override
        public void onGatewayFound(String operatorName) {
            mLoginPresenter.showConfirmDialog(operatorName);
        }

        @Override
        public void onVerifySuccess(String ticket) {
            startLogin(mPhone, ticket, mSmsCode, mRegionInfo, mTicketType, mHidePhone);
        }

        @Override
        public void onVerifyError(PassThroughErrorInfo errorInfo) {
            // The received error info goes to PassThroughErrorHandler together with a second info
            // carrying the ph_sms_verify_error message; without info only a toast appears.
            if (errorInfo != null) {
                PassThroughErrorInfo.PassThroughErrorInfoBuilder builder = new PassThroughErrorInfo.PassThroughErrorInfoBuilder();
                builder.setMessage(getString(StringIds.ph_sms_verify_error));
                PassThroughErrorHandler.handle(getActivity(), errorInfo, builder.build());
            } else {
                ToastUtils.showToast(StringIds.ph_sms_verify_error);
            }
        }
    }

    private void statPhoneLogin(boolean result, String errorCondition) {
        StatTracker.getInstance().track(
                "click",
                "593.30.0.1.17423",
                "result",
                result ? 1 : 0,
                "extra_string",
                TextUtils.isEmpty(errorCondition) ? "None" : errorCondition
        );
    }

    @Override
    protected void statLoginByPhone(AccountInfo info, boolean result, String errorCondition) {
        statPhoneLogin(result, errorCondition);
    }

    @Override
    protected void statQueryPhoneUserInfo(boolean result) {
        // Only a failed user-info query is reported, as a phone-login failure with no error
        // condition, which is logged as "None".
        if (!result) {
            statPhoneResult(false);
        }
    }

    @Override
    protected void statRegisterByPhone(AccountInfo info, boolean result) {
        statPhoneResult(result);
    }

    private void statPhoneResult(boolean result) {
        statPhoneLogin(result, null);
    }

    @Override
    public String getLoginTypeStatName() {
        return "手机号验证码";
    }

    private String getFAQUrl(){
        String url = "https://account.passport.example/helpcenter/faq/_/02.faqs/05.sms-and-email-verification-code/faq-1";
        // The help page address is passed through buildRiskUrl with the activity before being
        // opened.
        return RiskPageUtils.buildRiskUrl(getActivity(), url);
    }

    private void startFAQWebViewActivity(String url) {
        RiskPageUtils.openRiskPage(getActivity(), url);
    }

    @Override
    public void onUplink() {
        // A parsable gateway config decides at once: enabled shows the confirm dialog for its
        // gateway, disabled falls back to a normal code request.
        String smsConfig = new SharedPreferencesUtil(getActivity(), "gateway_sp_name")
                .getString("sms_gw_config_v2");
        SmsGatewayConfig gatewayConfig = SmsGatewayConfig.parse(smsConfig);
        if (gatewayConfig != null) {
            if (gatewayConfig.enabled) {
                mLoginPresenter.showConfirmDialog(gatewayConfig.gatewayInfo);
            } else if (mSMSCodeView != null) {
                mSMSCodeView.requestSmsCode();
            }
        } else {
            // no parsable config: fetch the gateways, using the cache if a raw config exists
            boolean tryCache = !TextUtils.isEmpty(smsConfig);
            mLoginPresenter.fetchGateways(tryCache);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the uplink request with its success result code and non-null data is handled; a
        // present ticket is verified, an empty one gives a failure toast, and any other result is
        // left to super.
        if (requestCode == TorsaTecConfirmActivity.SMS_UPLINK_REQUEST_CODE && resultCode == TorsaTecConfirmActivity.SMS_UPLINK_RESULT_CODE && data != null) {
            String ticket = data.getStringExtra("uplink_ticket");
            if (!TextUtils.isEmpty(ticket)) {
                mLoginPresenter.verifyCode(ticket);
                return;
            }
            ToastUtils.showToast(StringIds.uplink_error_verify_failed);
        }
    }
}
