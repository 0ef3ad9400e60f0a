/*
 * Drives a phone-number sign-in screen that either asks the login controller for a phone ticket
 * or, in the setup-guide layout, logs in directly with an SMS code. When the view is created,
 * setup mode uses a number passed in the arguments if it parses. Otherwise a background task loads
 * the device's phone numbers and offers them as candidates that lock the inputs. The fields
 * countryCode, countryIso and phoneNumber are kept in step by setCountryCode and fillPhoneNumber,
 * and getValidPhoneNumber reads them to build the full number for every request. Ticket responses
 * come back through TicketCallback, which calls goToPasswordLogin, openPhoneSetupFragment or the
 * SMS-code path on this fragment.
 */
package com.xiaomi.passport.v2.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.xiaomi.account.R;
import com.xiaomi.account.widget.QRCodeLoginDialog;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.InputPhoneLoginPasswordFragment;
import com.xiaomi.passport.utils.CountryCodeUtils;
import com.xiaomi.passport.utils.CountryCodeData;
import com.xiaomi.passport.utils.SystemHelper;
import com.xiaomi.passport.widget.SMSCodeView;
import com.xiaomi.phonenum.data.PlainPhoneNumber;

import network.NetworkUtils;
import common.Logger;
import setup.ProvisionMode;
import account.cloud.BuildInfo;
import account.cloud.UserInfoFormatter;
import account.cloud.ViewAnimationUtils;
import com.xiaomi.account.data.CountryPhoneNumber;
import metrics.stats.StatTracker;
import account.tasks.PlainPhoneNumberTask;
import uihelpers.CountryDisplayHelper;
import account.risk.LicenseHelper;
import account.risk.LinkTextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import miuix.appcompat.widget.PopupMenu;
import miuix.provision.ProvisionIds;

public class PhoneTicketLoginFragment2 extends BaseLoginFragment2 implements View.OnClickListener, SMSCodeView.SmsCodeInterface {
    private static final String TAG = "PhoneTicketLoginFragment";

    private Button loginButton;
    private Button passwordLoginButton;
    private Button registerButton;
    private CheckBox agreeCheckBox;
    /**
     * Read from the arguments in onCreate and defaults to "loginOrRegister". The value "register"
     * switches the title in onInflateView, and the value is passed unchanged to requestTicket.
     */
    private String operationType;
    private PopupMenu popupMenu;

    private TextView countryCodeView;
    private EditText phoneEditText;
    private FrameLayout countryArrowLayout;
    private ImageView countryArrowImage;
    private TextView qrHintText;
    private View switchView;

    private ImageView candidateArrow;
    private FrameLayout candidateContainer;
    private TextView licenseTextView;
    protected CharSequence agreementText;
    private PlainPhoneNumberTask phoneNumberHelper;
    /**
     * Stored by onSendSmsCode before the permission check, so it is still available when
     * sendSmsCodeToPhone runs later from onRequestPermissionsResult.
     */
    private Runnable onSmsSentRunnable;
    /**
     * Package-private so that TicketCallback can reach it. It is null when the inflated layout has
     * no activation_code view, and TicketCallback then takes the onSendSmsCode path instead.
     */
    SMSCodeView smsCodeView;
    private QRCodeLoginDialog qrCodeLoginDialog;

    /**
     * Raw number of the selected candidate or of the prefilled number, without display formatting.
     * isInputSameAsSelected compares the input against the formatted form of this value.
     */
    private String phoneNumber;
    private String countryIso;
    /**
     * Country calling code derived from countryIso by setCountryCode, for example 1 for "US". Used
     * to format the full number in getValidPhoneNumber.
     */
    private int countryCode;
    /**
     * Code delivered through onReceivedSmsCode. It is passed to startLogin alongside the code read
     * from the SMS view.
     */
    private String smsCode;

    /**
     * Reuses the login event with a null auth string, so extra_string is reported as "None".
     */
    private void reportRegisterStat(boolean success) {
        reportLoginStat(success, null);
    }

    /**
     * The result is sent as 1 or 0. A null or empty loginAuth is reported as the literal "None".
     */
    private void reportLoginStat(boolean success, String loginAuth) {
        StatTracker.getInstance().track("click", "593.29.0.1.19156",
                "result", success ? 1 : 0, "extra_string", TextUtils.isEmpty(loginAuth) ? "None" : loginAuth);
    }

    @Override
    protected void statLoginByPhone(AccountInfo userResponse, boolean firstTry, String loginAuth) {
        reportLoginStat(firstTry, loginAuth);
    }

    @Override
    protected void statRegisterByPhone(AccountInfo userResponse, boolean firstTry) {
        reportRegisterStat(firstTry);
    }

    /**
     * Only a failed query is reported, and it is counted as a failed registration. A successful
     * query reports nothing here.
     */
    @Override
    protected void statQueryPhoneUserInfo(boolean success) {
        if (!success) {
            reportRegisterStat(false);
        }
    }

    /**
     * The fragment is added only after blockingForCheckFindDevice runs the runnable. The arguments
     * are copied into a new Bundle, then the start timestamp is added, before the bundle goes to
     * the password fragment together with the current country iso and calling code.
     */
    final void goToPasswordLogin(final String phoneNum) {
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle(getArguments());
                fillOriginalPageStartTsMs(bundle);

                InputPhoneLoginPasswordFragment fragment = InputPhoneLoginPasswordFragment.newInstance(phoneNum, countryIso,
                        countryCode, bundle);
                SystemHelper.addFragment(getActivity(), fragment, false);
            }
        });

    }

    /**
     * Writes the phone number, the hide_phone flag and the country data into this fragment's own
     * arguments Bundle and hands that same Bundle to the new fragment. hide_phone is true while
     * the country arrow layout is visible, which happens when a candidate or prefilled number has
     * locked the inputs. isRegister is passed through to addFragment.
     */
    final void openPhoneSetupFragment(String phoneNum, boolean isRegister) {
        Fragment fragment = new PhoneTicketLoginFragment();

        Bundle bundle = getArguments();
        bundle.putString("extra_phone", phoneNum);
        if (countryArrowLayout.getVisibility() == View.GONE) {
            bundle.putBoolean("hide_phone", false);
        } else {
            bundle.putBoolean("hide_phone", true);
        }
        bundle.putString("extra_build_region_info", countryIso);
        bundle.putString("extra_build_country_code", String.valueOf(countryCode));

        fillOriginalPageStartTsMs(bundle);

        fragment.setArguments(bundle);
        SystemHelper.addFragment(getActivity(), fragment, isRegister);
    }

    /**
     * When ProvisionMode.enabled is false, the skip and next controls are shown with this fragment
     * as their listener, and onClick routes them by ProvisionIds. Otherwise both controls are
     * hidden.
     */
    private void initProvisionView() {
        setTitle(R.string.setup_fragment_phone_ticket_login_title);
        setSubTitle("");
        setAnimationView(R.raw.provision_login_animation);
        initProvisionBackView(true);

        if (!ProvisionMode.enabled) {
            initProvisionSkipView(true, this, getString(R.string.setup_account_skip));
            initProvisionNextView(true, getString(R.string.setup_next_step), this);
        } else {
                initProvisionSkipView(false);
                initProvisionNextView(false, null);
        }
    }

    /**
     * Cancels any running task first, so that only the latest lookup fills the view.
     */
    private void loadPhoneNumbers() {
        if (phoneNumberHelper != null) {
            phoneNumberHelper.cancelTask();
        }
        phoneNumberHelper = PlainPhoneNumberTask.execute(getActivity(), mServiceId, new PlainPhoneNumberTask.PlainPhoneNumberCallback() {
            @Override
            public void onNumbersLoaded(PlainPhoneNumber[] plainPhoneNumbers) {

                // Each parsed number is wrapped in a single-entry map under
                // "country_phone_number", the key that showCountryMenu reads back. Null entries
                // are skipped, and numbers that fail to parse are logged and dropped.
                List<Map<String, CountryPhoneNumber>> candidates = new ArrayList<Map<String, CountryPhoneNumber>>();
                for (PlainPhoneNumber plainNumber : plainPhoneNumbers) {
                    if (plainNumber != null) {
                        try {
                            CountryPhoneNumber phoneNumberInfo = CountryPhoneNumber.parsePlain(plainNumber.phoneNumber);
                            Map<String, CountryPhoneNumber> candidate = new HashMap<String, CountryPhoneNumber>();
                            candidate.put("country_phone_number", phoneNumberInfo);
                            candidates.add(candidate);
                        } catch (CountryPhoneNumber.ParseException e) {
                            Logger.error(TAG, e);
                        }
                    }
                }

                // The first candidate fills the input and locks it. With no usable number, the
                // inputs are unlocked and the country falls back to the build region.
                if (candidates.size() > 0) {
                    Map<String, CountryPhoneNumber> firstCandidate = candidates.get(0);
                    fillPhoneNumber(firstCandidate.get("country_phone_number"));
                    showPhoneNumberCandidates(candidates);
                } else {
                    resetPhoneInputState();
                    setCountryCode(BuildInfo.getRegion());
                }
            }
        });
    }

    /**
     * Hands the typed number, or an empty string, to the password fragment under "input_number" in
     * this fragment's own arguments Bundle. This happens only after the find-device check.
     */
    private void openInputNumberFragment(final String phoneNum) {
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                Fragment fragment = new PasswordLoginFragment();
                Bundle bundle = getArguments();
                bundle.putString("input_number", phoneNum);
                fragment.setArguments(bundle);
                SystemHelper.addFragment(getActivity(), fragment, false);
            }
        });
    }

    /**
     * Returns the full formatted number, or null after putting an error on the input. Callers test
     * the result with TextUtils.isEmpty.
     */
    private String getValidPhoneNumber() {
        if (phoneEditText == null) {
            Logger.warn(TAG, "no input phone view");
            return null;
        }
        String phoneNumberIn4Request;
        // When the input still shows the selected number in its formatted form, the raw stored
        // number is used. This keeps display formatting out of the phone formatter.
        if (isInputSameAsSelected()) {
            phoneNumberIn4Request = phoneNumber;
        } else {
            phoneNumberIn4Request = phoneEditText.getText().toString();
        }
        if (TextUtils.isEmpty(phoneNumberIn4Request)) {
            phoneEditText.requestFocus();
            phoneEditText.setError(getString(R.string.phone_num_empty));
            return null;
        }

        // check format
        String fullNumber = CountryCodeData.formatPhoneNumber(phoneNumberIn4Request, CountryCodeUtils.formatPhoneCode(countryCode));
        // An empty result from formatPhoneNumber means the number does not fit the current calling
        // code, and the input is marked invalid.
        if (TextUtils.isEmpty(fullNumber)) {
            phoneEditText.requestFocus();
            phoneEditText.setError(getString(R.string.invalid_phone_number));
            return null;
        }

        return fullNumber;
    }

    /**
     * Returns null when the layout has no SMS view. loginWithSmsCode then stops.
     */
    private String getInputSmsCode() {
        if (smsCodeView == null) {
            return null;
        }

        return smsCodeView.getSmsCode();
    }

    /**
     * Puts the inputs into manual-entry mode: the candidate picker and the country arrow are
     * hidden, and both the number and the country code become editable again.
     */
    private void resetPhoneInputState() {
        candidateArrow.setVisibility(View.GONE);
        candidateContainer.setVisibility(View.GONE);
        phoneEditText.setEnabled(true);

        countryArrowLayout.setVisibility(View.GONE);
        countryCodeView.setEnabled(true);
        countryArrowImage.setImageResource(R.drawable.ic_cloud_arrow_down);
    }

    /**
     * A null argument is ignored. The country is set before the number so that countryCode matches
     * the number being shown.
     */
    private void fillPhoneNumber(CountryPhoneNumber phoneNumberInfo) {

        if (phoneNumberInfo == null) {
            return;
        }

        setCountryCode(phoneNumberInfo.countryIso);
        if (phoneEditText != null) {
            phoneNumber = phoneNumberInfo.phoneNumber;
            phoneEditText.setText(UserInfoFormatter.format(phoneNumber));
            // Moves the cursor to the end of the formatted text. The error is cleared because the
            // candidate was parsed successfully.
            phoneEditText.setSelection(phoneEditText.getText().length());
            phoneEditText.setError(null);
            phoneEditText.clearFocus();
        }

        if (countryCodeView != null) {
            countryCodeView.setEnabled(false);
            // Fragment.getResources throws IllegalStateException when the fragment is not
            // attached. In that case the exception is logged and the colour is left as it was.
            try {
                countryCodeView.setTextColor(getResources().getColor(R.color.input_text_disabled_color, null));
            } catch (IllegalStateException le) {
                Logger.error(TAG, le);
            }
        }
    }

    /**
     * Returns false when either the input or the stored number is empty. Otherwise it compares
     * with the formatted number, because that is what fillPhoneNumber put in the field.
     */
    private boolean isInputSameAsSelected() {
        String input = phoneEditText.getText().toString();
        if (!TextUtils.isEmpty(input) && !TextUtils.isEmpty(phoneNumber)) {
            return input.equals(UserInfoFormatter.format(phoneNumber));
        } else {
            return false;
        }
    }

    public static PhoneTicketLoginFragment2 newInstance(Bundle bundle) {
        PhoneTicketLoginFragment2 fragment = new PhoneTicketLoginFragment2();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * TicketCallback receives the validated full number, not the raw field value. This local
     * variable shadows the phoneNumber field.
     */
    private void requestPhoneTicket() {
        final String phoneNumber = getValidPhoneNumber();

        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        mLoginUIController.requestTicket(phoneNumber, null, operationType, new TicketCallback(this, phoneNumber), true);
    }

    /**
     * Reached after the SMS permission check. It uses the runnable stored by onSendSmsCode as the
     * on-sent action.
     */
    private void sendSmsCodeToPhone() {
        String phoneNumber = getValidPhoneNumber();

        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        sendPhoneSmsCode(phoneNumber, null, null, onSmsSentRunnable);

    }

    @Override
    protected View getLicenseTextView() {
        return licenseTextView;
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    /**
     * Each button is null-checked because either layout may lack it. Each flag switches its button
     * between VISIBLE and GONE.
     */
    private void setPasswordButtonsVisibility(boolean smsViewVisible, boolean passwordButtonVisible, boolean registerButtonVisible) {
        if (loginButton != null) {
            loginButton.setVisibility(smsViewVisible ? View.VISIBLE : View.GONE);
        }
        if (passwordLoginButton != null) {
            passwordLoginButton.setVisibility(passwordButtonVisible ? View.VISIBLE : View.GONE);
        }
        if (registerButton != null) {
            registerButton.setVisibility(registerButtonVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * An empty iso falls back to Locale.CHINA's country. For example, "US" gives calling code 1,
     * so countryIso becomes "US" and the view shows "+1".
     */
    private void setCountryCode(String iso) {
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.CHINA.getCountry();
        }

        PhoneNumberUtil libNumberUtil = PhoneNumberUtil.getInstance();
        int countryCallingCode = libNumberUtil.getCountryCodeForRegion(iso);
        // libphonenumber returns 0 for a region it does not know. The code then falls back to 86,
        // while countryIso keeps the unknown value.
        if (countryCallingCode == 0) {
            countryCallingCode = 86;
        }
        this.countryCode = countryCallingCode;
        this.countryIso = iso;

        if (countryCodeView != null) {
            countryCodeView.setText("+" + countryCallingCode);
        }
    }

    /**
     * Both the candidate container and the country arrow open the same menu over the same list.
     * The inputs are locked until the user chooses manual input.
     */
    private void showPhoneNumberCandidates(final List<Map<String, CountryPhoneNumber>> candidates) {
        candidateArrow.setVisibility(View.VISIBLE);
        candidateContainer.setVisibility(View.VISIBLE);
        candidateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryMenu(candidates);
            }
        });

        countryCodeView.setEnabled(false);
        phoneEditText.setEnabled(false);

        countryArrowLayout.setVisibility(View.VISIBLE);
        countryArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryMenu(candidates);
            }
        });
        countryCodeView.setTextColor(getResources().getColor(R.color.candidate_country_code_color, null));
        countryArrowImage.setImageResource(R.drawable.ic_cloud_arrow_down);
    }

    /**
     * A new PopupMenu is created on each call and kept in popupMenu so that onDestroy can dismiss
     * it. The menu layout must provide items at indexes 0 and 1, and candidates beyond the second
     * are not offered.
     */
    private void showCountryMenu(final List<Map<String, CountryPhoneNumber>> candidates) {
        popupMenu = new PopupMenu(getActivity(), candidateArrow);
        popupMenu.inflate(R.layout.phone_candidates_menu);

        Menu menu = popupMenu.getMenu();
        MenuItem candidate1Menu = menu.getItem(0);
        MenuItem candidate2Menu = menu.getItem(1);

        // Both candidates are final so that the click listener can capture them. The listener
        // fills the one matching the clicked item.
        final CountryPhoneNumber candidate1;
        final CountryPhoneNumber candidate2;

        // A candidate item is shown only when its list entry exists. An empty or null list hides
        // both items.
        if (candidates != null && candidates.size() > 0) {
            Map<String, CountryPhoneNumber> c1Map = candidates.get(0);
            candidate1 = c1Map.get("country_phone_number");
            candidate1Menu.setTitle(CountryDisplayHelper.getDisplayName(UserInfoFormatter.format(candidate1.phoneNumber)));
            candidate1Menu.setVisible(true);

            if (candidates.size() > 1) {
                Map<String, CountryPhoneNumber> c2Map = candidates.get(1);
                candidate2 = c2Map.get("country_phone_number");
                candidate2Menu.setTitle(CountryDisplayHelper.getDisplayName(UserInfoFormatter.format(candidate2.phoneNumber)));
                candidate2Menu.setVisible(true);
            } else {
                candidate2 = null;
                candidate2Menu.setVisible(false);
            }

        } else {
            candidate1 = candidate2 = null;
            candidate1Menu.setVisible(false);
            candidate2Menu.setVisible(false);
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Picking a candidate refills the fields and keeps the arrow visible and the input
                // locked. This makes loginWithSmsCode treat the country as fixed.
                if (item.getItemId() == R.id.action_candidate_1) {
                    fillPhoneNumber(candidate1);
                    countryArrowImage.setImageResource(R.drawable.ic_cloud_arrow_down);
                    countryArrowLayout.setVisibility(View.VISIBLE);
                    phoneEditText.setEnabled(false);
                    popupMenu.dismiss();
                    return true;
                } else if (item.getItemId() == R.id.action_candidate_2) {
                    fillPhoneNumber(candidate2);
                    countryArrowImage.setImageResource(R.drawable.ic_cloud_arrow_down);
                    countryArrowLayout.setVisibility(View.VISIBLE);

                    phoneEditText.setEnabled(false);
                    popupMenu.dismiss();
                    return true;
                } else if (item.getItemId() == R.id.action_manually_input) {
                    phoneEditText.setText(null);
                    phoneEditText.setEnabled(true);

                    countryCodeView.setEnabled(true);
                    countryArrowLayout.setVisibility(View.GONE);
                    countryArrowImage.setImageResource(R.drawable.ic_cloud_arrow_down);
                    popupMenu.dismiss();
                    return true;
                }

                // Items not handled above are left to the menu by returning false.
                return false;
            }
        });

        popupMenu.show();
    }

    /**
     * If the license checkbox is unchecked, the license text is animated and nothing is sent.
     * Otherwise the validated number, the code typed in the SMS view and the received smsCode
     * field go to startLogin.
     */
    private void loginWithSmsCode() {
        if (!agreeCheckBox.isChecked()) {
            ViewAnimationUtils.animateView(getActivity(), getLicenseTextView());
            return;
        }

        String phoneNumber = getValidPhoneNumber();

        if (TextUtils.isEmpty(phoneNumber)) {
            return;
        }

        String smsCode = getInputSmsCode();

        if (TextUtils.isEmpty(smsCode)) {
            return;
        }

        // The country counts as not fixed only when the arrow layout is hidden and the input is
        // editable, which is the manual-entry state.
        boolean isCountryFixed = !(countryArrowLayout.getVisibility() == View.GONE && phoneEditText.isEnabled());

        startLogin(phoneNumber, smsCode, this.smsCode, countryIso, null, isCountryFixed);
    }

    @Override
    public boolean isUserAgreedLicense() {
        return agreeCheckBox.isChecked();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 matches the area-code picker started in onClick. A missing "country_iso"
        // extra falls back to the default in setCountryCode.
        if (requestCode == 0 && Activity.RESULT_OK == resultCode) {
            setCountryCode(data.getStringExtra("country_iso"));
        }
    }

    @Override
    public void onClick(View v) {
        // Handles clicks from the views wired in onInflateView and from the provision next and
        // skip controls.
        int id = v.getId();
        if (id == R.id.country_code) {
            phoneEditText.setError(null);
            // The area-code picker intent is limited to this app's own package. Its result returns
            // through onActivityResult with request code 0.
            Intent intent = new Intent("com.xiaomi.account.action.XIAOMI_ACCOUNT_AREA_CODE");
            intent.putExtra("extra_show_skip_login", mOnSetupGuide);
            intent.setPackage(getActivity().getPackageName());
            startActivityForResult(intent, 0);
        } else if (id == R.id.login_btn || id == ProvisionIds.provision_next) {

            if (!agreeCheckBox.isChecked()) {
                ViewAnimationUtils.animateView(getActivity(), getLicenseTextView());
                return;
            }

            // In the setup guide, the next button logs in with the SMS code. Elsewhere it requests
            // a phone ticket, whose result reaches TicketCallback.
            if (mOnSetupGuide) {
                loginWithSmsCode();
            } else {
                StatTracker.getInstance().track("click", "593.29.0.1.17419",
                        "ref_tip", getReferrer());
                requestPhoneTicket();
            }
        } else if (id == R.id.password_login_btn || id == ProvisionIds.provision_skip) {
            StatTracker.getInstance().track("click", "593.29.0.1.17420", "ref_tip", getReferrer(mOnSetupGuide));
            // The typed text is passed on only in manual-entry mode. When a candidate is selected,
            // the password screen starts with an empty number.
            String inputPhone = countryArrowLayout.getVisibility() == View.GONE ? phoneEditText.getText().toString() : "";
            openInputNumberFragment(inputPhone);
        } else if (id == R.id.register_btn) {
            blockingForCheckFindDevice(new Runnable() {
                @Override
                public void run() {
                    switchToEmailRegister();
                }
            });
        } else if (id == R.id.agreement_switch) {
            agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments the operation type defaults to "loginOrRegister". onInflateView calls
        // equals on this value, so it must be set here first.
        operationType = bundle != null ? bundle.getString("extra_phone_operation_type", "loginOrRegister") : "loginOrRegister";
        StatTracker.getInstance().track("view", "593.29.0.1.17418",
                "ref_tip", getReferrer(mOnSetupGuide));
    }

    @Override
    public void onDestroy() {
        // Releases the login controller and closes the popup menu and the QR dialog, so that none
        // of them outlive the fragment.
        mLoginUIController.release();
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }
        if (qrCodeLoginDialog != null) {
            qrCodeLoginDialog.dismiss2();
            qrCodeLoginDialog = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Cancels the number lookup so that its callback cannot reach views after they are
        // destroyed.
        if (phoneNumberHelper != null) {
            phoneNumberHelper.cancelTask();
            phoneNumberHelper = null;
        }
        super.onDestroyView();
    }

    @Override
    public View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The setup guide uses its own layout. Its back control is hidden when ProvisionMode is
        // off.
        View view = inflater.inflate(mOnSetupGuide ?
                R.layout.setup_fragment_phone_ticket_login : R.layout.fragment_phone_ticket_login, container, false);

        if (mOnSetupGuide && !ProvisionMode.enabled) {
            view.findViewById(R.id.provisionBackLayout).setVisibility(View.GONE);
        }

        smsCodeView = (SMSCodeView) view.findViewById(R.id.activation_code);
        if (smsCodeView != null) {
            smsCodeView.setSmsCodeInterface(this);
        }

        countryCodeView = (TextView) view.findViewById(R.id.country_code);
        countryCodeView.setOnClickListener(this);
        // The country is set from the build region as soon as the code view exists. Candidates or
        // a prefilled number may replace it later in onViewCreated.
        setCountryCode(BuildInfo.getRegion());

        countryArrowImage = (ImageView) view.findViewById(R.id.icon_next);
        phoneEditText = (EditText) view.findViewById(R.id.phone_num);
        countryArrowLayout = (FrameLayout) view.findViewById(R.id.icon_next_container);
        candidateArrow = (ImageView) view.findViewById(R.id.select_candidate);
        candidateContainer = (FrameLayout) view.findViewById(R.id.select_candidate_container);

        loginButton = (Button) view.findViewById(R.id.login_btn);
        if (loginButton != null) {
            loginButton.setOnClickListener(this);
        }
        Bundle arguments = getArguments();
        // The "extra_hide_pwd_login" flag hides both the obtain-SMS view and the password button.
        boolean hidePwdLogin = arguments.getBoolean("extra_hide_pwd_login", false);
        passwordLoginButton = (Button) view.findViewById(R.id.password_login_btn);
        View obtainVCodeTV = view.findViewById(R.id.obtain_sms_code);
        if (obtainVCodeTV != null) {
            obtainVCodeTV.setVisibility(hidePwdLogin ? View.GONE : View.VISIBLE);
        }
        if (passwordLoginButton != null) {
            passwordLoginButton.setOnClickListener(this);
            passwordLoginButton.setVisibility(hidePwdLogin ? View.GONE : View.VISIBLE);
        }

        qrHintText = (TextView) view.findViewById(R.id.qr_can_login);

        registerButton = (Button) view.findViewById(R.id.register_btn);
        if (registerButton != null) {
            final int loginAndRegisterType = BaseFragment.getLoginAndRegisterType();
            registerButton.setOnClickListener(this);
            // The register button is visible only when the login-and-register type is 0.
            if (loginAndRegisterType == 0) {
                registerButton.setVisibility(View.VISIBLE);
            } else {
                registerButton.setVisibility(View.GONE);
            }
        }

        // A new QR login dialog is created on every inflate. A successful QR login is forwarded to
        // onLoginSuccess with false.
        qrCodeLoginDialog = QRCodeLoginDialog.create2(getActivity(), new QRCodeLoginDialog.LoginCallback() {
            @Override
            public void onLoginSuccess(AccountInfo userInfo) {
                PhoneTicketLoginFragment2.this.onLoginSuccess(userInfo, false);
            }

            @Override
            public void onCancel() {

            }
        });

        agreeCheckBox = (CheckBox) view.findViewById(R.id.agree_check);
        licenseTextView = (TextView) view.findViewById(R.id.oauth_agreement);

        agreementText = LicenseHelper.buildLicenseText(getActivity(), null);
        licenseTextView.setText(agreementText);
        (new LicenseHelper()).setupLicenseText(getActivity(), licenseTextView);
        switchView = view.findViewById(R.id.agreement_switch);
        switchView.setOnClickListener(this);

        int titleResId;
        if (operationType.equals("register")) {
            titleResId = R.string.setup_fragment_phone_ticket_register_on_provision_title;
        } else {
            titleResId = R.string.setup_fragment_phone_ticket_login_title;
        }
        setCompatActivityActionBarTitle(getString(titleResId));
        setCompatActivityActionBarSubTitle("");
        // When the screen was opened from a pass-through error, the spte_type value chooses which
        // of the login, password and register buttons are shown. Values not listed leave the
        // visibility that was set above.
        if (arguments.getBoolean("spte_is_from_pass_through_error_jump", false)) {
            String spteType = arguments.getString("spte_type");
            switch (spteType) {
                case "phone":
                case "login_phone":
                    setPasswordButtonsVisibility(true, false, false);
                    break;
                case "login_phone_password":
                    setPasswordButtonsVisibility(true, true, false);
                    break;
                case "login_phone_password_register_email":
                    setPasswordButtonsVisibility(true, true, true);
                    break;
            }
        }

        // In the setup guide, this layout is placed inside the provision_container of the base
        // class's root view, and the provision controls are set up only after that.
        if (mOnSetupGuide) {
            View rootView = super.onInflateView(inflater, container, savedInstanceState);
            ViewGroup contentContainer = (ViewGroup) rootView.findViewById(ProvisionIds.provision_container);
            contentContainer.addView(view);
            initProvisionView();
            return rootView;
        } else {
            return view;
        }
    }

    /**
     * Stores the received code and starts the login immediately. This still depends on the license
     * checkbox and on the number being valid.
     */
    @Override
    public void onReceivedSmsCode(String destination, String smsCode) {
        this.smsCode = smsCode;
        loginWithSmsCode();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The code is sent for any request code or grant result delivered here.
        sendSmsCodeToPhone();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The QR hint is shown only when the network is unavailable on a build that is not
        // international. Each resume that meets this condition records an exposure event again.
        if (qrHintText != null) {
            if (!NetworkUtils.isNetworkAvailable(getActivity()) && !BuildInfo.isInternationalBuild) {
                qrHintText.setVisibility(View.VISIBLE);
                LinkTextHelper.setLinkedTextRes(qrHintText, R.string.xiaomi_account_or_use_qr_code_to_login, new LinkTextHelper.LinkClickListener() {
                    @Override
                    public void onLinkClick(TextView textView, String linkTag) {
                        StatTracker.getInstance().track("click", "593.29.1.1.24420");
                        qrCodeLoginDialog.show();
                    }
                });
                StatTracker.getInstance().track("expose", "593.29.0.1.24413");
            } else {
                qrHintText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the QR dialog's state. onViewCreated restores it when savedInstanceState is
        // present.
        super.onSaveInstanceState(outState);
        if (qrCodeLoginDialog != null) {
            qrCodeLoginDialog.saveState(outState);
        }
    }

    @Override
    public void onSendSmsCode(Runnable onSentSuccessRunnable) {
        // If the license is not agreed, the method returns before the runnable is stored. A null
        // runnable is stored and then rejected with IllegalArgumentException.
        if (!agreeCheckBox.isChecked()) {
            ViewAnimationUtils.animateView(getActivity(), getLicenseTextView());
            return;
        }
        this.onSmsSentRunnable = onSentSuccessRunnable;
        if (this.onSmsSentRunnable == null) {
            throw new IllegalArgumentException("mOnSentSuccessRunnable is null");
        }
        requestSmsPermissionAndSend();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A cached number is used only in the setup guide. Outside it, or when the number fails to
        // parse, the device numbers are loaded instead.
        String cachedPhone = getArguments().getString("extra_phone");
        if (!TextUtils.isEmpty(cachedPhone) && mOnSetupGuide) {
            try {
                CountryPhoneNumber phoneNumberInfo = CountryPhoneNumber.parsePlain(cachedPhone);
                // The field keeps the parsed national number, but the input shows the formatted
                // full cached string. The inputs are locked and the candidate arrow hides while
                // still taking up space.
                phoneNumber = phoneNumberInfo.phoneNumber;
                phoneEditText.setText(UserInfoFormatter.format(cachedPhone));
                phoneEditText.setEnabled(false);
                countryCodeView.setEnabled(false);
                candidateArrow.setVisibility(View.INVISIBLE);

                if (smsCodeView != null) {
                    // The SMS view is marked as sent only on first creation, so recreating the
                    // view after a state save does not call onSmsSent again.
                    if (savedInstanceState == null) {
                        smsCodeView.onSmsSent();
                    }
                }

                agreeCheckBox.setChecked(!agreeCheckBox.isChecked());
            } catch (CountryPhoneNumber.ParseException e) {
                Logger.error(TAG, e);
                loadPhoneNumbers();
            }
        } else {
            loadPhoneNumbers();
        }

        if (savedInstanceState != null && qrCodeLoginDialog != null) {
            qrCodeLoginDialog.restoreState(savedInstanceState);
        }
    }

    public void requestSmsPermissionAndSend() {
        // RECEIVE_SMS is requested with request code 1 when it is not granted, and the result
        // arrives in onRequestPermissionsResult. If it is already granted, the code is sent
        // straight away.
        if (PackageManager.PERMISSION_GRANTED != getContext().checkSelfPermission(
                Manifest.permission.RECEIVE_SMS)) {
            requestPermissions(new String[]{Manifest.permission.RECEIVE_SMS}, 1);
        } else {
            sendSmsCodeToPhone();
        }
    }
}
