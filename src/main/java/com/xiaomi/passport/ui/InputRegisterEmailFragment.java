/*
 * Collects an email, a password and a region for sign-up, sends a verify code to that email, then
 * shows a data-privacy disclosure page. Once the page is accepted, it moves on to a screen that
 * takes the code. A submit click runs confirmEmailRegister, which checks the network, license
 * consent and input, then starts a background task on a RegisterEmailVerifyCodeBehavior built from
 * the input. Success opens the disclosure page; failure goes to handleError, which may start a
 * captcha check that calls confirmEmailRegister again with its results. The region shown and sent
 * comes from an async country-code lookup started in onCreate, or from the region picker's result.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.RawIds;
import com.xiaomi.account.StringIds;
import com.xiaomi.account.ui.InputAddressVerifyCodeFragment;
import com.xiaomi.account.ui.model.RegisterEmailVerifyCodeBehavior;
import com.xiaomi.accountsdk.account.AccountConstants;
import com.xiaomi.accountsdk.account.serverpassthrougherror.PassThroughErrorHandler;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.AccountUrls;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.passport.utils.EventStatHelper;
import com.xiaomi.passport.utils.CountryCodeData;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.v2.ui.PhoneTicketLoginFragment2;
import com.xiaomi.passport.widget.PasswordView;

import account.cloud.BuildInfo;
import account.cloud.PassportWebViewIntents;
import account.cloud.ToastUtils;
import account.cloud.ViewAnimationUtils;
import account.error.CaptchaException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import account.risk.LicenseHelper;
import account.tasks.DeviceQueryResults;
import metrics.stats.StatTracker;
import security.verify.SecurityVerifyParam;
import security.verify.SimpleSecurityVerifyCallback;
import security.verify.SecurityVerifyResult;

import network.NetworkUtils;

import common.Logger;

import java.io.IOException;
import java.util.Locale;

import common.CommonResource;

import miuix.provision.ProvisionIds;

import j8.PassportParams;

import task.AccountInfoTask;

/**
 * Fragment and click listener for the region row, the submit button and the phone-register entry;
 * inside the setup guide, the provision frame's next button also submits.
 */
public class InputRegisterEmailFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "InputRegisterEmailFragm";

    /**
     * Request codes that onActivityResult uses to tell the region picker's result from the
     * disclosure page's result, so the two must stay distinct.
     */
    private static final int REQUEST_CODE_USER_REGION = 16;

    private static final int REQUEST_DATA_PRIVACY_DISCLOSURE = 32;

    private TextView mUserRegionView;
    private EditText mEmailView;
    private PasswordView mPasswordView;
    private CheckBox mLicenseCheckbox;
    private TextView mLicenseText;

    /**
     * Pending country-code lookup, kept so that a new lookup or onDestroy can cancel it.
     */
    private DeviceQueryResults mQueryCountryCodeTask;

    /**
     * ISO code of the region currently shown, passed to the behavior on submit; stays null until
     * refreshUserRegion finds a country while the region view exists.
     */
    private String mLocaleRegion;
    private CountryCodeData.CountryData mPhoneNumberData;

    /**
     * Pending send-code task, cancelled before a new send and in onDestroy.
     */
    private AccountInfoTask mSendAddressVerifyCodeTask;

    /**
     * Holds the email, password and region of the last send; onActivityResult hands it to the
     * code-entry screen, so it is saved and restored across recreation.
     */
    private RegisterEmailVerifyCodeBehavior registerEmailVerifyCodeBehavior;

    /**
     * Root view returned by the first inflation and reused on later calls, so the fields bound in
     * initView stay tied to the view on screen.
     */
    private View mLayoutView;

    /**
     * The arguments are null for a first attempt and carry the captcha input, captcha key and
     * verify token when retried after a passed security check. Checks run in order and the first
     * failure stops the send: network, license box, empty email, email pattern, empty password.
     */
    private void confirmEmailRegister(String captchaInputValue, String captchaIckValue, String verifyToken) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            ToastUtils.showToast(CommonResource.network_unavailable);
            Logger.warn(TAG, "network not available, skip load");
            return;
        }

        // Without consent, the license text is animated to draw attention and nothing is sent.
        if (!mLicenseCheckbox.isChecked()) {
            ViewAnimationUtils.animateView(getActivity(), mLicenseText);
            return;
        }

        String email = mEmailView.getText().toString();
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(StringIds.email_empty_error));
            return;
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailView.setError(getString(StringIds.email_invalid_error));
            EventStatHelper.recordEvent(923575008);
            return;
        }

        String password = mPasswordView.getPassword();
        if (TextUtils.isEmpty(password)) {
            return;
        }

        // Cancelling first keeps a retry after a captcha from leaving the earlier request running
        // alongside the new one.
        if (mSendAddressVerifyCodeTask != null) {
            mSendAddressVerifyCodeTask.cancel();
        }

        showLoadingDialog();

        // A fresh behavior is built for each attempt, so the object later saved and passed on
        // matches the latest input.
        registerEmailVerifyCodeBehavior =
                new RegisterEmailVerifyCodeBehavior(mServiceId, email, password, mLocaleRegion);
        mSendAddressVerifyCodeTask = new AccountInfoTask(
                new AccountInfoTask.AccountInfoSource<Void>() {
                    @Override
                    public Void run() throws InvalidResponseException, IOException, CaptchaException {
                        // Runs inside the task; exceptions thrown here reach the error callback
                        // below instead of the success callback.
                        registerEmailVerifyCodeBehavior.sendVerifyCode(getContext(), captchaInputValue, captchaIckValue, verifyToken);
                        return null;
                    }
                },
                new AccountInfoTask.AccountInfoCallback<Void>() {
                    @Override
                    public void run(Void aVoid) {
                        dismissLoadingDialog();

                        // Only the code has been sent at this point; the code-entry screen opens
                        // after the disclosure page reports RESULT_OK.
                        startShowDataPrivacyDisclosure();
                    }
                },
                new AccountInfoTask.AccountInfoErrorCallback() {
                    @Override
                    public void run(Throwable exception) {
                        dismissLoadingDialog();
                        // The man-machine action is read from the behavior that failed, so a
                        // captcha check is tagged for the request it guards.
                        handleError(exception, registerEmailVerifyCodeBehavior.manMachineAction);
                    }
                }
        );
        mSendAddressVerifyCodeTask.start();
    }

    /**
     * Ends any running security check first, then splits by exception type. A captcha demand
     * starts a new check whose success resubmits with the captcha results. A server error goes to
     * the pass-through handler with a generic description as fallback. Anything else shows a
     * generic failure toast.
     */
    private void handleError(Throwable exception, String manMachineAction) {
        finishSecurityVerify();
        if (exception instanceof CaptchaException) {
            CaptchaException e = (CaptchaException) exception;
            // The captcha URL is built from the account base URL, the path given in the exception
            // and the voice-code URL; on success the callback re-enters confirmEmailRegister, so
            // all the validation runs again.
            beginSecurityVerify(e.getCaptchaType(),
                    new SecurityVerifyParam.Builder()
                            .setCaptchaUrlParts(AccountConstants.URL_ACCOUNT_BASE,
                                    e.getCaptchaUrl(), AccountUrls.antispamVoiceCodeUrl)
                            .setManMachineAction(manMachineAction)
                            .build(),
                    new SimpleSecurityVerifyCallback() {
                        @Override
                        public void onVerifySuccess(SecurityVerifyResult securityVerifyResult) {
                            confirmEmailRegister(
                                    securityVerifyResult.captchaInputValue,
                                    securityVerifyResult.captchaIconKey,
                                    securityVerifyResult.verifyToken
                            );
                        }
                    });
        } else if (exception instanceof InvalidResponseException) {
            InvalidResponseException e = (InvalidResponseException) exception;
            PassThroughErrorHandler.handle(getActivity(), e.getServerError(),
                    new PassThroughErrorInfo.Builder()
                            .setDesc(getString(StringIds.request_failed))
                            .build());
        } else {
            ToastUtils.showToast(StringIds.request_failed);
        }
    }

    /**
     * Setup-guide only: fills the provision frame's title and animation, shows back and next but
     * hides skip, and wires next to the same first-attempt submit as the submit button.
     */
    private void initProvisionView(View contentView) {
        setTitle(StringIds.register_email_title);
        setSubTitle("");
        setAnimationView(RawIds.provision_animation);

        initProvisionBackView(true);
        initProvisionSkipView(false);
        initProvisionNextView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmEmailRegister(null, null, null);
            }
        });

        TextView ageUpHint = contentView.findViewById(IdRes.provision_hint);
        ageUpHint.setText(getResources().getString(StringIds.provision_hint_format, 8, 16, 2));
    }

    /**
     * Binds the input views, license text and click targets; the views behind a null check may be
     * absent from the inflated layout, while the license views and the region row are used without
     * a check.
     */
    private void initView(View contentView) {
        contentView.findViewById(IdRes.region_container).setOnClickListener(this);
        mUserRegionView = contentView.findViewById(IdRes.user_region);

        mEmailView = contentView.findViewById(IdRes.email_input);
        mPasswordView = contentView.findViewById(IdRes.password_view);

        TextView hintView = contentView.findViewById(IdRes.hint_text);
        if (hintView != null) {
            Resources resources = getResources();
            hintView.setText(String.format(resources.getString(StringIds.input_hint_format), 8, 16));
        }

        mLicenseCheckbox = contentView.findViewById(IdRes.license_checkbox);
        mLicenseText = contentView.findViewById(IdRes.license_text);
        mLicenseText.setText(LicenseHelper.buildLicenseText(getActivity(), null));
        new LicenseHelper().setLicenseLinks(getActivity(), mLicenseText);

        View submitView = contentView.findViewById(IdRes.submit_button);
        if (submitView != null) {
            submitView.setOnClickListener(this);
        }

        // The phone-register entry is shown only for login/register types 1 and 5; a pass-through
        // error jump below can override that choice.
        View phoneLogin = contentView.findViewById(IdRes.phone_register_entry);
        if (phoneLogin != null) {
            int loginOrRegisterType = getLoginAndRegisterType();

            phoneLogin.setOnClickListener(this);
            if (loginOrRegisterType == 1 || loginOrRegisterType == 5) {
                phoneLogin.setVisibility(View.VISIBLE);
            } else {
                phoneLogin.setVisibility(View.GONE);
            }
        }

        // When the fragment is opened from a server pass-through error, spte_type decides the
        // entry's visibility: the two phone-related types show it, "email" hides it, and other
        // types keep the choice made above.
        Bundle args = getArguments();
        if (args != null &&
                args.getBoolean("spte_is_from_pass_through_error_jump", false)) {
            final String spteType = args.getString("spte_type");
            switch (spteType) {
                case "email_with_phone_entrance":
                case "login_password_register_phone":
                    if (phoneLogin != null) {
                        phoneLogin.setVisibility(View.VISIBLE);
                    }
                    break;
                case "email":
                    if (phoneLogin != null) {
                        phoneLogin.setVisibility(View.GONE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getActionBarTitle() {
        return StringIds.register_email_title;
    }

    @Override
    protected View getLicenseTextView() {
        return mLicenseText;
    }

    /**
     * Cancels any earlier lookup, then loads country data on the shared executor; the callback
     * stores the data and refreshes the region row with the ISO requested here.
     */
    private void queryCountryCode(final String regionISO) {
        if (mQueryCountryCodeTask != null) {
            mQueryCountryCodeTask.cancel();
        }

        mQueryCountryCodeTask = CountryCodeData.createPhoneNumberUtil(
                new DeviceQueryResults.RecommendCallback<CountryCodeData.CountryData>() {
            @Override
            public void run(CountryCodeData.CountryData countryData) {
                mPhoneNumberData = countryData;
                refreshUserRegion(regionISO);
            }
        });
        mQueryCountryCodeTask.executeOnExecutor(ExecutorUtil.getExecutor());
    }

    /**
     * Falls back in three steps: the given ISO, then the device locale's country, then the default
     * country. For example, if the given ISO has no entry in the loaded data but the locale
     * country has one, that country's name is shown and its ISO becomes mLocaleRegion.
     */
    private void refreshUserRegion(String regionIso) {
        CountryCodeData.CountryCode country = CountryCodeData.getCountryByIso(regionIso, mPhoneNumberData);
        if (country == null) {
            String defaultLocaleRegion = Locale.getDefault().getCountry();
            country = CountryCodeData.getCountryByIso(defaultLocaleRegion, mPhoneNumberData);
        }

        if (country == null) {
            country = CountryCodeData.getDefaultCountry();
        }

        // Nothing changes if no country is found or the view is not yet inflated, leaving the
        // earlier region in place.
        if (country != null && mUserRegionView != null) {
            mUserRegionView.setText(country.name);
            mLocaleRegion = country.iso;
        }
    }

    /**
     * Opens the in-app region picker, with country codes hidden and the skip flag following the
     * setup-guide state; the ISO it returns as "country_iso" is applied in onActivityResult.
     */
    private void startCountryCodeActivity() {
        Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
        intent.putExtra("extra_show_skip_login", mOnSetupGuide);
        intent.putExtra("show_country_code", false);
        intent.setPackage(getActivity().getPackageName());
        startActivityForResult(intent, REQUEST_CODE_USER_REGION);
    }

    /**
     * Opens the data-privacy disclosure URL in the in-app web view; its result continues the flow
     * in onActivityResult.
     */
    private void startShowDataPrivacyDisclosure() {
        Intent intent = PassportWebViewIntents.createWebViewIntent(getActivity(),
                new PassportParams.PassportParamsBuilder().setUrl(AccountConstants.URL_DATA_PRIVACY_DISCLOSURE).build());
        startActivityForResult(intent, REQUEST_DATA_PRIVACY_DISCLOSURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_USER_REGION:
                if (Activity.RESULT_OK == resultCode) {
                    String countryIso = data.getStringExtra("country_iso");
                    refreshUserRegion(countryIso);
                }
                break;
            case REQUEST_DATA_PRIVACY_DISCLOSURE:
                if (Activity.RESULT_OK == resultCode) {
                    // Only RESULT_OK from the disclosure page pushes the code-entry screen. That
                    // screen gets the same behavior used to send the code, and the behavior's HTML
                    // notice is shown as a plain-text toast.
                    InputAddressVerifyCodeFragment fragment =
                            InputAddressVerifyCodeFragment.newInstance(getReferrer(),
                                    registerEmailVerifyCodeBehavior);
                    SystemHelper.addFragment(getActivity(), fragment, false);
                    ToastUtils.showText(Html.fromHtml(registerEmailVerifyCodeBehavior.noticeHtml).toString());
                }
                break;
        }
    }

    /**
     * Dispatches by view id; the submit button starts a first attempt with no captcha data, and
     * the phone entry records a click stat before switching screens.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes.region_container) {
            startCountryCodeActivity();
        } else if (viewId == IdRes.submit_button) {
            confirmEmailRegister(null, null, null);
        } else if (viewId == IdRes.phone_register_entry) {
            StatTracker.getInstance().record("click", "593.101.0.1.25897");
            switchToPhoneTicketLoginFragment();
        }
    }

    /**
     * Passes this fragment's arguments to the phone fragment, then adds the register operation
     * type and hides password login. These extras go into the same bundle this fragment holds, or
     * into a new one when it has none, and that bundle replaces the phone fragment's arguments.
     */
    private void switchToPhoneTicketLoginFragment() {
        Fragment fragment = PhoneTicketLoginFragment2.newInstance(getArguments());
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("extra_phone_operation_type", "register");
        args.putBoolean("extra_hide_pwd_login", true);
        fragment.setArguments(args);
        SystemHelper.addFragment(getActivity(), fragment, false);
    }

    /**
     * Restores the behavior saved in onSaveInstanceState, so a disclosure result delivered after
     * recreation still has it. Then starts the region lookup with the build region and records a
     * page view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            registerEmailVerifyCodeBehavior = savedInstanceState.getParcelable("registerEmailVerifyCodeBehavior");
        }

        String region = BuildInfo.getRegion();
        queryCountryCode(region);

        StatTracker.getInstance().record("view", "593.101.0.1.25895");
    }

    /**
     * Cancels and drops both pending tasks before the base teardown runs.
     */
    @Override
    public void onDestroy() {
        if (mQueryCountryCodeTask != null) {
            mQueryCountryCodeTask.cancel();
            mQueryCountryCodeTask = null;
        }

        if (mSendAddressVerifyCodeTask != null) {
            mSendAddressVerifyCodeTask.cancel();
            mSendAddressVerifyCodeTask = null;
        }

        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    /**
     * The title is set on every call, but the early return reuses the cached view, so initView and
     * the provision setup run only on the first inflation.
     */
    @Override
    public View onInflateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        setCompatActivityActionBarTitle(getString(StringIds.register_email_title));
        if (mLayoutView != null) {
            return mLayoutView;
        }

        final View contentView = inflater.inflate(
                mOnSetupGuide ? LayoutRes.provision_register_email : LayoutRes.register_email,
                container, false);
        initView(contentView);
        // In the setup guide, the form is placed inside the provision frame inflated by the base
        // class, and that frame becomes the cached root.
        if (mOnSetupGuide) {
            View provisionView = super.onInflateView(inflater, container, savedInstanceState);
            ViewGroup contentRoot = provisionView.findViewById(ProvisionIds.provision_container);
            contentRoot.addView(contentView);
            initProvisionView(contentView);
            mLayoutView = provisionView;
            return provisionView;
        }

        mLayoutView = contentView;
        return contentView;
    }

    /**
     * Saves the current behavior under the key onCreate reads; it is still null if no send has
     * started.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("registerEmailVerifyCodeBehavior", registerEmailVerifyCodeBehavior);
    }
}
