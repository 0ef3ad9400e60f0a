/*
 * Signs in to an account that the find-device feature locked to this device, asking only for the
 * password and, when shown, a captcha. The factory packs the locked user id, service id,
 * setup-guide flag, display id, phone and email into the arguments, and onCreate unpacks them.
 * onCreateView picks a layout and wires views into fields inherited from LoginBaseFragment.
 * onViewCreated fills the status text with a masked user id plus a phone or an email. The activate
 * button checks the input and calls startLogin with the locked user id, and an optional license
 * checkbox enables or disables that button.
 */
package com.xiaomi.account.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiaomi.account.R;
import com.xiaomi.passport.ui.LoginBaseFragment;
import com.xiaomi.passport.ui.PassportGroupEditText;
import com.xiaomi.passport.utils.SysHelper;

public class LockedAccountLoginByFindDeviceFragment extends LoginBaseFragment {

    private static final String EXTRA_OPEN_FIND_DEVICE_USER_ID = "open_find_device_user_id";
    private static final String EXTRA_FIND_DEVICE_DISPLAY_ID = "find_device_display_id";
    /**
     * The ratio passed to SysHelper.maskMiddle when the locked user id is shown in the status
     * text.
     */
    private static final int USER_ID_MASK_RATIO = 3;

    private String mLockedUserId;
    private String mFindDeviceDisplayId;
    private String mAccountPhone;
    private String mAccountEmail;
    private TextView mFindDeviceStatusView;
    private Button mActivateAccountButton;

    /**
     * The phone and email use the same keys that onCreate reads back. The service id and the
     * setup-guide flag go under keys read outside this class.
     */
    public static LockedAccountLoginByFindDeviceFragment getLockedAccountLoginByFindDeviceFragment(
            String findDeviceUserId, String serviceId, boolean onSetupGuide, String displayId, String phone, String email) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_OPEN_FIND_DEVICE_USER_ID, findDeviceUserId);
        bundle.putString("extra_service_id", serviceId);
        bundle.putBoolean("extra_show_skip_login", onSetupGuide);
        bundle.putString(EXTRA_FIND_DEVICE_DISPLAY_ID, displayId);
        bundle.putString("acc_user_phone", phone);
        bundle.putString("acc_user_email", email);

        LockedAccountLoginByFindDeviceFragment fragment = new LockedAccountLoginByFindDeviceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            mLockedUserId = data.getString(EXTRA_OPEN_FIND_DEVICE_USER_ID);
            mFindDeviceDisplayId = data.getString(EXTRA_FIND_DEVICE_DISPLAY_ID);
            mAccountPhone = data.getString("acc_user_phone");
            mAccountEmail = data.getString("acc_user_email");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mOnSetupGuide comes from the base class and selects the provisioning variant of the
        // layout. Both variants are looked up through the same view ids.
        int layoutId = mOnSetupGuide ? R.layout.miui_provision_locked_account_login : R.layout.locked_account_login;
        View v = inflater.inflate(layoutId, container, false);

        // The license checkbox may be absent from the layout, which initLicenseCheckBox allows
        // for.
        CheckBox licenseCheckBox = (CheckBox) v.findViewById(R.id.license);
        // The listener is attached before mActivateAccountButton is assigned below. It reads that
        // field only when the box is toggled, and by then the field is set.
        initLicenseCheckBox(licenseCheckBox);

        mFindDeviceStatusView = (TextView) v.findViewById(R.id.find_device_status);

        mAccountPwdView = (PassportGroupEditText) v.findViewById(R.id.et_account_password);
        mAccountPwdView.setStyle(PassportGroupEditText.Style.SingleItem);
        mCaptchaCodeView = (PassportGroupEditText) v.findViewById(R.id.et_captcha_code);
        mCaptchaCodeView.setStyle(PassportGroupEditText.Style.SingleItem);
        mCaptchaIckView = (ImageView) v.findViewById(R.id.et_captcha_image);

        mCaptchaIckView.setOnClickListener(this);
        mCaptchaLayoutView = v.findViewById(R.id.et_captcha_area);

        mShowPwdImageView = (ImageView) v.findViewById(R.id.show_password_img);
        mShowPwdImageView.setOnClickListener(this);
        // Applies the current password-visibility state from the base class to the newly found
        // views.
        updateShowPasswordState(mShowPassword);

        mActivateAccountButton = (Button) v.findViewById(R.id.btn_activate_account);
        mActivateAccountButton.setOnClickListener(this);

        TextView unlockHelp = (TextView) v.findViewById(R.id.unlock_help);
        // A null or empty display id is shown as "N/A" in the help text. The help view is
        // optional, so a layout without it skips this step.
        if (unlockHelp != null) {
            unlockHelp.setText(getString(R.string.unlock_help_notice, TextUtils.isEmpty(mFindDeviceDisplayId) ? "N/A" : mFindDeviceDisplayId));
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The status view and the locked user id are both required. If either is missing, this
        // throws instead of showing an empty account line.
        if (mFindDeviceStatusView == null || TextUtils.isEmpty(mLockedUserId)) {
            //should not happen.
            throw new IllegalStateException("Normally not reachable.");
        }

        String formattedLockedUserId = SysHelper.maskMiddle(mLockedUserId, USER_ID_MASK_RATIO, '*');
        String fullDescription;
        // The phone takes priority over the email, so when both are set only the phone appears.
        // When neither is set, the text holds just the masked id.
        if (!TextUtils.isEmpty(mAccountPhone)) {
            fullDescription = getString(R.string.find_device_locked_account_phone, formattedLockedUserId, mAccountPhone);
        } else if (!TextUtils.isEmpty(mAccountEmail)) {
            fullDescription = getString(R.string.find_device_locked_account_email, formattedLockedUserId, mAccountEmail);
        } else {
            fullDescription = formattedLockedUserId;
        }

        mFindDeviceStatusView.setText(getString(R.string.login_find_device_bind, fullDescription));
    }

    @Override
    public void onClick(View view) {
        // A click on the activate button records two stat events and starts the login. Every
        // click, including this one, is then passed to the base class handler.
        if (view == mActivateAccountButton) {
            statLoginCountEvent("click_activate_account_btn");
            statAddAccountCountEvent("click_login_btn");
            checkLoginParamsAndStartLogin();
        }
        super.onClick(view);
    }

    @Override
    protected void statLoginSuccessCount() {
        statLoginCountEvent("login_success_by_open_find_device_account");
        statAddAccountCountEvent("login_success");
    }

    @Override
    protected void checkLoginParamsAndStartLogin() {
        String pwd = mAccountPwdView.getText().toString();
        // An empty password stops here and sets an error on the password field.
        if (TextUtils.isEmpty(pwd)) {
            mAccountPwdView.setError(getString(R.string.passport_error_empty_pwd));
            return;
        }

        String captchaCode = mCaptchaCodeView.getText().toString();
        // The captcha is required only while its area is visible. When the area is hidden, an
        // empty code is passed on to startLogin.
        if (mCaptchaLayoutView.getVisibility() == View.VISIBLE
                && TextUtils.isEmpty(captchaCode)) {
            mCaptchaCodeView.setError(getString(R.string.passport_error_empty_captcha_code));
            return;
        }

        // The account id is always the locked user id from the arguments. mIck and mServiceId come
        // from base class state.
        startLogin(mLockedUserId, pwd, captchaCode, mIck, mServiceId);
    }

    /**
     * A null checkbox leaves the activate button's enabled state as the layout set it.
     */
    private void initLicenseCheckBox(CheckBox licenseCheckBox) {
        if (licenseCheckBox != null) {
            SysHelper.setLicense(getActivity(), licenseCheckBox);
            licenseCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mActivateAccountButton.setEnabled(isChecked);
                }
            });
        }
    }
}
