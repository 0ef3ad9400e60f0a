/*
 * Runs the phone-number registration page in device provisioning: the user enters a number and an
 * SMS code, then the account is registered. On inflation it loads the country list in the
 * background, then fills the region-name and dialing-code views and sets up the provisioning title
 * and next button. Asking for an SMS code checks the number and runs a send-ticket task; if the
 * server asks for a captcha or another check, SecurityVerifyCallback and VerifySuccessCallback
 * resend with the check's result. Submitting runs a register task that may report the number as
 * recycled. Each background task sits in a field, so a new run cancels the previous one and
 * onDestroy cancels all three.
 */
package com.xiaomi.passport.v2.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.xiaomi.account.AnimationRes;
import com.xiaomi.account.IdRes;
import com.xiaomi.account.LayoutRes;
import com.xiaomi.account.StringIds;
import com.xiaomi.accountsdk.account.AccountApi;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.serverpassthrougherror.data.PassThroughErrorInfo;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.InputRegisterPasswordFragment;
import com.xiaomi.passport.uicontroller.SNSLoginController;
import com.xiaomi.passport.utils.CountryCodeUtils;
import com.xiaomi.passport.utils.EventStatHelper;
import com.xiaomi.passport.utils.ExecutorUtil;
import com.xiaomi.passport.utils.CountryCodeData;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.widget.SMSCodeView;

import java.io.IOException;
import java.util.Locale;

import account.tasks.DeviceQueryResults;
import account.error.CaptchaException;
import account.error.ParamException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import exception.AuthFailedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import common.Logger;
import miuix.provision.ProvisionIds;
import params.RegisterPhoneInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import register.RegByEmailTask;
import register.RegisterByPhoneTask;
import account.risk.LicenseHelper;
import account.risk.RiskConfirmDialog;
import account.cloud.BuildInfo;
import account.cloud.ViewAnimationUtils;

public class PhoneTicketRegisterFragment extends BaseLoginFragment2 implements View.OnClickListener, SMSCodeView.SmsCodeInterface {

    private CheckBox agreementCheckBox;
    private View countryPickerView;
    private EditText phoneEdit;
    /**
     * The send-ticket task currently running; sendRegisterTicket cancels and replaces it on each
     * send.
     */
    private RegByEmailTask verifyTask;
    /**
     * The register task currently running; registerByPhone cancels and replaces it on each submit.
     */
    private RegisterByPhoneTask recycleCheckTask;
    private SMSCodeView smsCodeView;
    /**
     * ISO code of the region shown in the name view, set by updateCountryName and used as the
     * region when sending a code or submitting.
     */
    private String countryIso;

    /**
     * Country list loaded by queryCountryCode; it stays null until the query callback runs, and
     * every lookup below searches it.
     */
    private CountryCodeData.CountryData countryInfoList;
    /**
     * Country whose dialing code is shown; getValidPhone formats the number for this country's
     * region.
     */
    private CountryCodeData.CountryCode countryInfo;
    private TextView countryNameView;
    private TextView countryCodeView;
    private TextView licenseView;

    private DeviceQueryResults countryQueryTask;


    /**
     * Offers two ways on with a recycled number. Both buttons dismiss the dialog first and build
     * their params from the phone and the ticket token in userInfo. One opens the password step to
     * register a new account, the other logs into the existing account.
     */
    private void showRecycleAccountDialog(final String phone, final RegisterUserInfo userInfo) {
        confirmIsYourAccount(phone, userInfo, StringIds.recycle_account_register_new, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissRecycleAccountDialog();
                // Passes on this fragment's arguments and login listener, so the password step
                // reports to the same listener.
                InputRegisterPasswordFragment passwordFragment = InputRegisterPasswordFragment.newInstance(false, new PhoneTokenRegisterParams.Builder().phoneTicketToken(phone, userInfo.ticketToken).build(), getArguments(), mOnLoginInterface);
                SystemHelper.addFragment(getActivity(), passwordFragment, false);
            }
        }, StringIds.recycle_account_login, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissRecycleAccountDialog();
                PhoneTicketLoginParams params = new PhoneTicketLoginParams.Builder().phoneTicketToken(phone, userInfo.ticketToken).build();
                loginByPhone(params);
            }
        });
    }

    /**
     * Returns the number formatted for the selected country, or null. For empty input, or input
     * that cannot be formatted, it focuses the field and sets an error on it. A missing view only
     * logs.
     */
    private String getValidPhone() {
        if (phoneEdit == null) {
            Logger.log("PhoneTicketRegisterFragment", "no input phone view");
            return null;
        }
        String phone = phoneEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            phoneEdit.requestFocus();
            phoneEdit.setError(getString(StringIds.phone_empty_error));
            return null;
        }

        // Formatting uses the region of countryInfo, so the same digits can pass or fail depending
        // on the chosen dialing code; an empty result means the number was rejected.
        phone = CountryCodeData.formatPhoneNumber(phone, CountryCodeUtils.formatRegionCode(countryInfo));

        if (TextUtils.isEmpty(phone)) {
            phoneEdit.requestFocus();
            phoneEdit.setError(getString(StringIds.phone_invalid_error));
            return null;
        }

        return phone;
    }

    /**
     * Null when the view is absent; callers treat null and an empty code the same way.
     */
    private String getSmsCode3() {
        return smsCodeView == null ? null : smsCodeView.getSmsCode();
    }

    /**
     * Copies the given bundle into fresh arguments, so later changes to the caller's bundle do not
     * reach this fragment. The listener is set on the field only and is not stored in the
     * arguments.
     */
    public static PhoneTicketRegisterFragment newInstance(Bundle bundle, BaseFragment.OnLoginInterface listener) {
        Bundle args = new Bundle();
        if (bundle != null) {
            args.putAll(bundle);
        }
        PhoneTicketRegisterFragment fragment = new PhoneTicketRegisterFragment();
        fragment.setArguments(args);
        fragment.mOnLoginInterface = listener;
        return fragment;
    }

    /**
     * Picks the country in this order: the given ISO, or the build region if the ISO is empty;
     * then the device locale's country; then the default country. For example, with a build region
     * missing from the list and locale country "FR" present, the view shows that entry and
     * countryIso becomes "FR". countryIso changes only when the name view exists.
     */
    private void updateCountryName(String countryIso) {
        CountryCodeData.CountryCode country = null;
        if (TextUtils.isEmpty(countryIso)) {
            countryIso = BuildInfo.getRegion();
        }

        country = CountryCodeData.getCountryByIso(countryIso, countryInfoList);
        if (country == null) {
            country = CountryCodeData.getCountryByIso(Locale.getDefault().getCountry(), countryInfoList);
        }
        if (country == null) {
            country = CountryCodeData.getDefaultCountry();
        }

        if (countryNameView != null && country != null) {
            countryNameView.setText(country.name);
            this.countryIso = country.iso;
        }
    }

    private void sendVerifyCode(final String phone, String iso, final Runnable callback) {
        if (TextUtils.isEmpty(iso)) {
            CountryCodeData.getIsoByPhoneNumber(phone, countryInfoList);
        }
        // The params carry only the phone; the callback is wrapped, so a null callback is allowed.
        final SendPhoneTicketParams verifyCodeTicket = new SendPhoneTicketParams.Builder().phone(phone).build();
        sendRegisterTicket(verifyCodeTicket, new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * Package-private so VerifySuccessCallback can resend with verification data. Cancelling the
     * old task first leaves only the latest send running. On success the caller's runnable runs,
     * then finishSecurityVerify. When the task asks for a check, the SecurityVerifyCallback built
     * here keeps the ticket and runnable so the send can be repeated.
     */
    final void sendRegisterTicket(final SendPhoneTicketParams ticket, final Runnable runnable) {
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }
        RegByEmailTask.RegByEmailTaskBuilder builder = new RegByEmailTask.RegByEmailTaskBuilder(getActivity());
        verifyTask = builder.setAction(new RegByEmailTask.RegByEmailAction() {
            @Override
            public RegByEmailTask.RegByEmailTaskResult run() {
                int result = -1;
                String captchaType = null;
                try {
                    AccountApi.sendPhoneRegisterTicket(ticket);
                    result = 0;
                } catch (IOException e) {
                    Logger.logError("PhoneTicketRegisterFragment", "GetVerifyCodeTask", e);
                    result = 1;
                } catch (AccessDeniedException e) {
                    Logger.logError("PhoneTicketRegisterFragment", "GetVerifyCodeTask", e);
                    result = 11;
                } catch (AuthFailedException e) {
                    Logger.logError("PhoneTicketRegisterFragment", "GetVerifyCodeTask", e);
                    result = 12;
                } catch (InvalidResponseException e) {
                    Logger.logError("PhoneTicketRegisterFragment", "GetVerifyCodeTask", e);
                    int code = e.code;
                    // Server code 70008 is recorded as a stat event, with the code as its
                    // parameter, and reported as result 6.
                    if (code == 70008) {
                        EventStatHelper.recordEventWithParam(923578000, String.valueOf(code));
                        result = 6;
                    } else {
                        // For any other invalid response, pass-through error info from the server
                        // is returned at once with result 13 instead of the generic result 2.
                        PassThroughErrorInfo errorInfo = e.getPassThroughErrorInfo();
                        if (errorInfo != null) {
                            return new RegByEmailTask.RegByEmailTaskResult(13, errorInfo);
                        }
                        result = 2;
                    }
                } catch (CaptchaException ce) {
                    Logger.logError("PhoneTicketRegisterFragment", "GetVerifyCodeTask", ce);
                    // The captcha type travels in the result along with code 7.
                    captchaType = ce.getCaptchaType();
                    result = 7;
                } catch (ParamException e) {
                    Logger.logError("PhoneTicketRegisterFragment", "GetVerifyCodeTask", e);
                    result = 9;
                }
                return new RegByEmailTask.RegByEmailTaskResult(result, null, captchaType);
            }
        }).setSuccessRunnable(new Runnable() {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }
                finishSecurityVerify();
            }
        }).setSecurityVerifyCallback(new SecurityVerifyCallback(this, ticket, runnable)).build();
        verifyTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }

    /**
     * Stops without a message when the phone is invalid, since getValidPhone has already set an
     * error, or when the SMS code is empty. With no ISO given, the region is derived from the
     * phone number against the loaded list.
     */
    private void submitRegister(String iso) {
        String phone = getValidPhone();
        if (TextUtils.isEmpty(phone)) {
            return;
        }

        String smsCode = getSmsCode3();
        if (TextUtils.isEmpty(smsCode)) {
            return;
        }

        registerByPhone(phone, smsCode, TextUtils.isEmpty(iso) ? CountryCodeData.getIsoByPhoneNumber(phone, countryInfoList) : iso);
    }

    /**
     * Runs from the country query callback, so the title and next button are set up only after the
     * list has loaded. The next button will not submit until the agreement box is checked; it
     * animates the license text instead.
     */
    private void initProvisionView() {
        setTitle(StringIds.phone_register_title);
        setSubTitle("");
        setAnimationView(AnimationRes.provision_animation);
        initProvisionBackView(true);
        initProvisionSkipView(false);
        initProvisionNextView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!agreementCheckBox.isChecked()) {
                    ViewAnimationUtils.animateView(getActivity(), getLicenseTextView());
                } else {
                    submitRegister(countryIso);
                }
            }
        });
    }

    /**
     * Cancels any earlier query. The callback stores the list before updating the name and code
     * from the same region, because both lookups search countryInfoList.
     */
    private void queryCountryCode(final String region) {
        if (countryQueryTask != null) {
            countryQueryTask.cancel();
        }
        DeviceQueryResults.RecommendCallback<CountryCodeData.CountryData> callback = new DeviceQueryResults.RecommendCallback<CountryCodeData.CountryData>() {
            @Override
            public void run(CountryCodeData.CountryData countryItems) {
                countryInfoList = countryItems;
                updateCountryName(region);
                updateCountryCode(region);
                initProvisionView();
            }
        };
        countryQueryTask = CountryCodeData.createPhoneNumberUtil(callback);
        countryQueryTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }

    @Override
    protected int getActionBarTitle() {
        return StringIds.phone_register_title;
    }

    @Override
    protected View getLicenseTextView() {
        return licenseView;
    }

    @Override
    protected String getPageName() {
        return "PhoneTicketRegisterFragment";
    }

    /**
     * Both pickers return the chosen ISO in the "country_iso" extra. The region result updates
     * only the name, and only on RESULT_OK. The code result updates only the dialing code. Other
     * request codes are left to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 16: region picker, 0: country code picker (see onClick)
        if (requestCode == 16 && Activity.RESULT_OK == resultCode) {
            String region = data.getStringExtra("country_iso");
            updateCountryName(region);
            return;
        } else if (requestCode == 0) {
            if (Activity.RESULT_OK == resultCode) {
                String region = data.getStringExtra("country_iso");
                this.updateCountryCode(region);
            }
            return;
        }
    }

    /**
     * Both views open the same area-code action, restricted to this app's package. The region
     * picker also asks for codes to be hidden. Opening the code picker clears the phone error,
     * because a new code can change whether the number is valid.
     */
    @Override
    public void onClick(View v) {
        if (v == countryPickerView) {
            Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
            intent.putExtra("extra_show_skip_login", mOnSetupGuide);
            intent.putExtra("show_country_code", false);
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, 16);
        } else if (v == countryCodeView) {
            phoneEdit.setError(null);
            Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
            intent.putExtra("extra_show_skip_login", mOnSetupGuide);
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, 0);
        }
    }

    /**
     * Cancels all three tasks before the superclass teardown, so none keeps running once the
     * fragment is gone.
     */
    @Override
    public void onDestroy() {
        if (verifyTask != null) {
            verifyTask.cancel(true);
            verifyTask = null;
        }
        if (recycleCheckTask != null) {
            recycleCheckTask.cancel(true);
            recycleCheckTask = null;
        }
        if (countryQueryTask != null) {
            countryQueryTask.cancel();
            countryQueryTask = null;
        }
        super.onDestroy();
    }

    /**
     * Inflates the page layout into the provisioning content container from the superclass. The
     * country picker is optional and null-checked; the code view is not. The country query starts
     * last, after the views it writes to have been found.
     */
    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onInflateView(inflater, container, savedInstanceState);
        ViewGroup contentView = (ViewGroup) root.findViewById(ProvisionIds.provision_content);
        View inputLayout = inflater.inflate(LayoutRes.phone_ticket_register, contentView, true);
        countryPickerView = inputLayout.findViewById(IdRes.country_picker);
        countryNameView = (TextView) inputLayout.findViewById(IdRes.country_name);
        if (countryPickerView != null) {
            countryPickerView.setOnClickListener(this);
        }
        countryCodeView = (TextView) inputLayout.findViewById(IdRes.country_code);
        countryCodeView.setOnClickListener(this);
        agreementCheckBox = (CheckBox) inputLayout.findViewById(IdRes.agreement_checkbox);
        licenseView = (TextView) inputLayout.findViewById(IdRes.license_text);
        new LicenseHelper().setupLicenseText(getActivity(), licenseView);

        phoneEdit = (EditText) inputLayout.findViewById(IdRes.phone_input);
        smsCodeView = (SMSCodeView) inputLayout.findViewById(IdRes.sms_code_view);
        if (smsCodeView != null) {
            smsCodeView.setSmsCodeInterface(this);
        }

        String region = BuildInfo.getRegion();
        queryCountryCode(region);
        return root;
    }

    /**
     * Ignores the delivered phone and code and reads both again from the views through
     * submitRegister.
     */
    @Override
    public void onReceivedSmsCode(String phone, String smsCode) {
        submitRegister(countryIso);
    }

    /**
     * If the number is invalid, the send is skipped and the callback never runs.
     */
    @Override
    public void onSendSmsCode(Runnable callback) {
        String phone = getValidPhone();
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        sendVerifyCode(phone, countryIso, callback);
    }

    /**
     * Cancels any earlier register task. The register phone checker runs the base check first,
     * then passes its result through RiskConfirmDialog.resolveRecycledUser with the activity's
     * application context and fragment manager.
     */
    public void registerByPhone(final String phone, String smsCode, String iso) {

        if (recycleCheckTask != null) {
            recycleCheckTask.cancel(true);
        }
        final RegisterByPhoneTask.Builder builder = new RegisterByPhoneTask.Builder(getActivity(), false,
                mOnSetupGuide, mCallerPackageName);
        recycleCheckTask = builder.setPhone(phone).setTicket(smsCode).setOnLoginInterface(mOnLoginInterface).setRegion(iso)
                .setRestartRegisterListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The restart listener opens a fresh copy of this page with the same
                        // arguments and listener, in the container that holds this fragment's
                        // view, found through the parent view's id.
                        PhoneTicketRegisterFragment fragment = PhoneTicketRegisterFragment.newInstance(getArguments(), mOnLoginInterface);
                        SystemHelper.addFragmentInContainer(getActivity(), fragment,
                                true, ((ViewGroup) PhoneTicketRegisterFragment.this.getView().getParent()).getId());

                    }

                }).setRecycledPhoneCallback(new RegisterByPhoneTask.RecycledPhoneCallback() {
                    @Override
                    public void onPhoneRecycled(RegisterUserInfo userInfo) {
                        showRecycleAccountDialog(phone, userInfo);
                    }
                }).build();

        recycleCheckTask.setRegisterPhoneChecker(new SNSLoginController.RegisterPhoneChecker() {
            @Override
            public RegisterUserInfo checkRegisterPhone(RegisterPhoneInfo info) {
                RegisterUserInfo registerUserInfo = super.checkRegisterPhone(info);
                return RiskConfirmDialog.resolveRecycledUser(getActivity().getApplicationContext(), getActivity().getFragmentManager(), registerUserInfo, info);
            }
        });
        recycleCheckTask.executeOnExecutor(ExecutorUtil.getExecutor(), new Void[0]);
    }

    /**
     * An empty ISO falls back to China's country code here, not to the build region as in
     * updateCountryName; after that come the device locale and the default country. The code view
     * shows "+" followed by the code, so a code of 44 shows "+44".
     */
    protected void updateCountryCode(String iso) {
        this.countryInfo = CountryCodeData.getCountryByIso(TextUtils.isEmpty(iso) ? Locale.CHINA.getCountry() : iso, countryInfoList);
        if (countryInfo == null) {
            countryInfo = CountryCodeData.getCountryByIso(Locale.getDefault().getCountry(), countryInfoList);
        }

        if (countryInfo == null) {
            countryInfo = CountryCodeData.getDefaultCountry();
        }

        if (countryCodeView != null && countryInfo != null) {
            countryCodeView.setText("+" + countryInfo.code);
        }
    }
}
